/*
 * Lists the two section display modes and the strings that stand for them.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

enum class DisplayMode(val mode: String) {
        Inline("inline"), Drill_Down("drilldown")
}
