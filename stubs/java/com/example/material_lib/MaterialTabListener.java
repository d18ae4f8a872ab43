// Stand-in for the MaterialTabs MaterialTabListener (local library module, not served):
// onTabSelected when a tab is selected, onTabReselected when the selected tab is tapped again,
// onTabUnselected when a tab loses the selection.
package com.example.material_lib;

public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
