// Stand-in for the obfuscated text codec library com.b.a.d: a(text) encodes text for the server,
// b(text) decodes it for display; here emoji <-> ":alias:" through the served emoji-java.
package com.b.a;

import com.vdurmont.emoji.EmojiParser;

public class d {

    public static String a(String text) {
        return EmojiParser.parseToAliases(text);
    }

    public static String b(String text) {
        return EmojiParser.parseToUnicode(text);
    }
}
