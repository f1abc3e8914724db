/*
 * Supplies the Pro/E mapkey lines that the TextTools setup writes, and sorts existing config lines
 * into those belonging to TextTools and those belonging to the Pro/E setup section. Both checks
 * lower-case the line first. They share the same five option prefixes, so an option line such as
 * "start_delay ..." matches both.
 */
package com.dravilix.ttools.setup;

import java.util.ArrayList;

public class SetupLineFilter {
    /**
     * Builds a new list on every call, so callers may change it freely. The entries come in four
     * groups of three: a "mapkey" line ending in a backslash, which carries the definition onto
     * the next line, then two "mapkey(continued)" lines. Each group activates a different dialog
     * item.
     */
    protected static ArrayList getMacroLines() {
        ArrayList macroLines = new ArrayList();
        macroLines.add("mapkey itto @MAPKEY_LABELTextToolsOpen;\\");
        macroLines.add("mapkey(continued) ~ Select `main_dlg_cur` `MenuBar1`1  `TextTools`;\\");
        macroLines.add("mapkey(continued) ~ Close `main_dlg_cur` `MenuBar1`;~ Activate `main_dlg_cur` `OpenTT`;");
        macroLines.add("mapkey ittp @MAPKEY_LABELTextToolsPos;\\");
        macroLines.add("mapkey(continued) ~ Select `main_dlg_cur` `MenuBar1`1  `TextTools`;\\");
        macroLines.add("mapkey(continued) ~ Close `main_dlg_cur` `MenuBar1`;~ Activate `main_dlg_cur` `PosSymbolsTT`;");
        macroLines.add("mapkey ittd @MAPKEY_LABELTextToolsDoc;\\");
        macroLines.add("mapkey(continued) ~ Select `main_dlg_cur` `MenuBar1`1  `TextTools`;\\");
        macroLines.add("mapkey(continued) ~ Close `main_dlg_cur` `MenuBar1`;~ Activate `main_dlg_cur` `EditorTT`;");
        macroLines.add("mapkey ittm @MAPKEY_LABELTextToolsMockup;\\");
        macroLines.add("mapkey(continued) ~ Select `main_dlg_cur` `MenuBar1`1  `TextTools`;\\");
        macroLines.add("mapkey(continued) ~ Close `main_dlg_cur` `MenuBar1`;~ Activate `main_dlg_cur` `MockupTT`;");
        return macroLines;
    }

    // Detects config lines that were written by the TextTools setup (markers, registry, mapkeys, options).
    static boolean isTextToolsLine(String line) {
        String lowerCase = line.toLowerCase();
        // A comment line counts only if a marker follows the "!", and indexOf > 0 is enough
        // because index 0 holds the "!". "setup start" also matches "! proe setup start", so Pro/E
        // section markers pass this check too.
        if (lowerCase.startsWith("!") && (lowerCase.indexOf("texttools start") > 0 || lowerCase.indexOf("texttools end") > 0
                || lowerCase.indexOf("setup start") > 0 || lowerCase.indexOf("setup end") > 0)) {
            return true;
        }
        // The registry option may start the line, hence >= 0, while the file name must come after
        // it.
        if (lowerCase.indexOf("toolkit_registry_file") >= 0 && (lowerCase.indexOf("itt_delay.dat") > 0 || lowerCase.indexOf("itt_start.dat") > 0)) {
            return true;
        }
        // Every line from getMacroLines passes here: each starts with "mapkey", and the first two
        // lines of a group contain "texttools" while the last contains "opentt", "possymbolstt",
        // "editortt" or "mockuptt".
        if (lowerCase.startsWith("mapkey") && (lowerCase.indexOf("texttools") > 0 || lowerCase.indexOf("opentt") > 0
                || lowerCase.indexOf("possymbolstt") > 0 || lowerCase.indexOf("editortt") > 0 || lowerCase.indexOf("mockuptt") > 0)) {
            return true;
        }
        // Otherwise only the five option prefixes qualify: "add_macro ..." returns true and a
        // blank line returns false.
        if (!lowerCase.startsWith("start_delay") && !lowerCase.startsWith("use_pro_jre") && !lowerCase.startsWith("cad_startpoint")
                && !lowerCase.startsWith("config_pro") && !lowerCase.startsWith("add_macro")) {
            return false;
        }
        return true;
    }

    // Detects config lines that belong to the Pro/E setup section.
    static boolean isProeSetupLine(String line) {
        String lowerCase = line.toLowerCase();
        if (lowerCase.startsWith("!") && (lowerCase.indexOf("proe setup start") > 0 || lowerCase.indexOf("proe setup end") > 0)) {
            return true;
        }
        // These are the same prefixes as in isTextToolsLine. A null line throws
        // NullPointerException at toLowerCase.
        if (!lowerCase.startsWith("start_delay") && !lowerCase.startsWith("use_pro_jre") && !lowerCase.startsWith("cad_startpoint")
                && !lowerCase.startsWith("config_pro") && !lowerCase.startsWith("add_macro")) {
            return false;
        }
        return true;
    }

}
