// Stand-in for the request object SoftKeyboard builds for the transliteration URL (obfuscated
// a.a.a.a.a.a.c): it holds the service address; a() gives it as a URI.
package a.a.a.a.a.a;

import java.net.URI;

public class c {
    final String url;

    public c(String url) {
        this.url = url;
    }

    public URI a() {
        return URI.create(url);
    }
}
