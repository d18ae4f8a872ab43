// Stand-in for the MaterialTabs tab listener (local library module, not served): a(tab) when a tab
// is selected, b(tab) when the selected tab is tapped again, c(tab) when a tab loses the selection.
package com.example.material_lib;

public interface b {

    void a(a_2 tab);

    void b(a_2 tab);

    void c(a_2 tab);
}
