/*
 * Checks the content provider at Ball.IMAGES through the application's ContentResolver. A single
 * image URI can be inserted, read back, updated, deleted and inserted again. Any other path under
 * the same authority is refused with null or 0.
 */
package com.dortenia.ailauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Writes under MyDatabaseHelper.COLUMN_IMAGE_URI, while storedUri queries the literal
     * "imageUri", so the test also pins the two to the same name.
     */
    private static ContentValues uri(String value) {
        ContentValues values = new ContentValues();
        values.put(MyDatabaseHelper.COLUMN_IMAGE_URI, value);
        return values;
    }

    private String storedUri() {
        try (Cursor cursor = resolver.query(Ball.IMAGES, new String[]{"imageUri"}, null, null, null)) {
            // Reads only the first row; null means the table holds none.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void companionAppStoresUpdatesAndDeletesTheImageUri() {
        resolver.insert(Ball.IMAGES, uri("content://media/1"));
        assertEquals("content://media/1", storedUri());

        // update returns the number of rows changed, 1 for the single stored row.
        assertEquals(1, resolver.update(Ball.IMAGES, uri("content://media/2"), null, null));
        assertEquals("content://media/2", storedUri());

        try (Cursor unread = resolver.query(Ball.IMAGES, null, null, null, null)) {
            // The cursor is counted only after the delete, so it reports the emptied table, 0
            // rows.
            assertEquals(1, resolver.delete(Ball.IMAGES, "imageUri = ?", new String[]{"content://media/2"}));
            // A cursor handed out before the delete still reads from the open database.
            assertEquals(0, unread.getCount());
        }
        assertNull(storedUri());
        resolver.insert(Ball.IMAGES, uri("content://media/3"));
        assertEquals("content://media/3", storedUri());
    }

    @Test
    public void otherPathsGiveNullOrZero() {
        // The same authority with an unknown path.
        Uri other = Uri.parse("content://com.dortenia.ailauncher/videos");
        resolver.insert(Ball.IMAGES, uri("content://media/1"));
        assertNull(resolver.insert(other, uri("content://media/2")));
        assertNull(resolver.query(other, null, null, null, null));
        assertEquals(0, resolver.update(other, uri("content://media/2"), null, null));
        assertEquals(0, resolver.delete(other, null, null));
        // None of the refused calls touched the URI stored through the images path.
        assertEquals("content://media/1", storedUri());
    }
}
