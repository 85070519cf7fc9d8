// Stand-in for com.google.firebase.DataCollectionDefaultChange (no Firebase here): the event sent
// when the app's data-collection default changes.
package com.google.firebase;

public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
