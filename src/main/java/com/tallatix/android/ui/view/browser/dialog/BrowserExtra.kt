/*
 * Holds an id, 0 unless given to the constructor, and a group id starting at 0.
 */
package com.tallatix.android.ui.view.browser.dialog

class BrowserExtra {
    var id: Int = DEFAULT_VALUE
    var groupId = 0

    constructor()

    constructor(id: Int) {
        this.id = id
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
