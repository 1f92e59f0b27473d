/*
 * Covers photo attachments at two levels. A saved Photo row is found again through Photo.getPhotos
 * by account, record and uploaded flag. A PhotoValue edits its ordered list of photo items, which
 * are held as JSON maps. The first test shows that the uploaded flag moves a photo from the
 * pending query to the uploaded one, and that Video.getVideos never returns a photo.
 */
package com.belvofen.fulcrum.model.field.attachment.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.model.field.attachment.video.Video;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void savedPhotoIsPendingForItsRecordUntilMarkedUploaded() throws Exception {
        Account account = new Account();
        // The same account object is passed to every lookup below, so they all query what was
        // saved under it.
        Account.setActiveAccount(account);
        Record record = new Record(new Form(JSONUtils.objectFromJSON("{\"id\":\"f1\",\"elements\":[]}")));
        // Only the path is given here, and getFileOne must read it back unchanged.
        Photo photo = new Photo("p1", Uri.fromFile(new File("/x/photo-p1.jpg")), null);
        photo.setRecord(record);
        assertTrue(photo.save());

        List<Attachment> pending = Photo.getPhotos(account, record, false);
        assertEquals(1, pending.size());
        assertTrue(pending.get(0) instanceof Photo);
        assertEquals("/x/photo-p1.jpg", pending.get(0).getFileOne().getPath());
        assertTrue(Video.getVideos(account, record, false).isEmpty());

        pending.get(0).setUploaded(true);
        // Saving the uploaded flag moves the photo from the pending list (false) to the uploaded
        // list (true), as the two queries after it show.
        pending.get(0).save();
        assertTrue(Photo.getPhotos(account, record, false).isEmpty());
        assertEquals(1, Photo.getPhotos(account, record, true).size());
    }

    @Test
    public void photoValueReplacesAnItemInPlaceAndWritesNoEmptyList() throws Exception {
        HashMap<String, Object> field = JSONUtils.objectFromJSON("{\"key\":\"p\",\"type\":\"PhotoField\"}");
        // The value starts with two items, a then b; a carries a caption that the replacement
        // lacks.
        PhotoValue value = new PhotoValue(new PhotoElement(null, field),
                JSONUtils.arrayFromJSON("[{\"photo_id\":\"a\",\"caption\":\"one\"},{\"photo_id\":\"b\"}]"));
        PhotoItemValue annotated = new PhotoItemValue(JSONUtils.objectFromJSON("{\"photo_id\":\"c\"}"));

        // replaceItem puts c at a's index 0 rather than appending it, so the order becomes c then
        // b.
        value.replaceItem(value.getMediaItemValue("a"), annotated);

        ArrayList<HashMap<String, Object>> json = value.toJSON();
        assertEquals("c", json.get(0).get("photo_id"));
        assertEquals("b", json.get(1).get("photo_id"));
        value.remove(annotated);
        value.remove(value.getMediaItemValue("b"));
        // After both items are removed, toJSON gives null, not an empty list.
        assertNull(value.toJSON());
    }
}
