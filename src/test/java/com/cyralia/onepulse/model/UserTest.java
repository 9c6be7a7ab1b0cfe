/*
 * Builds users from JSON through UserFactory, checks the fields of a guest and a member, then
 * checks that a member survives a Parcel round trip. member supplies the shared member fixture,
 * and LANGUAGE supplies the language block both users share.
 */
package com.cyralia.onepulse.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.cyralia.onepulse.model.helper.UserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * The French option has selected true, so getSelectedLanguage returns its text, Français.
     */
    private static final String LANGUAGE = "'language':{'text':'Language','min':1,'max':1,'options':["
            + "{'option_token':'en','option':{'text':'English','selected':false}},"
            + "{'option_token':'fr','option':{'text':'Français','selected':true}}]}";

    @Test
    public void parsesGuestAndMember() throws Exception {
        User guest = UserFactory.create("{'user':{'data_token':'G1','data':{'status':{'value':'Guest'},"
                + "'display_name':{'value':'g-123'},'device_model':{'value':''}," + LANGUAGE + "}}}");
        assertTrue(guest.isGuest());
        // The guest's display_name value g-123 is not what comes back. Given a context,
        // getDisplayName yields "Guest".
        assertEquals("Guest", guest.getDisplayName(RuntimeEnvironment.getApplication()));
        assertEquals("", guest.getDeviceModel());

        User member = member();
        assertFalse(member.isGuest());
        assertEquals("ana", member.getDisplayName(RuntimeEnvironment.getApplication()));
        assertEquals("Pixel 8", member.getDeviceModel());
        assertEquals("Français", member.getSelectedLanguage());
        assertEquals("http://img/a1/64x64", member.getAvatar().getUrl(64));
        assertEquals("user.U2", member.getRealtimeChannel());
    }

    @Test
    public void survivesParcelRoundTrip() throws Exception {
        User member = member();
        Parcel parcel = Parcel.obtain();
        member.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first field written.
        parcel.setDataPosition(0);
        User copy = User.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("U2", copy.getDataToken());
        assertEquals("Pixel 8", copy.getDeviceModel());
        assertEquals("Français", copy.getSelectedLanguage());
        // max_size 2 reads back as 2.0 megabytes. A delta of 0 makes the comparison exact.
        assertEquals(2.0f, copy.getAvatar().getMaxSizeInMBytes(), 0);
        assertEquals(3, copy.getNotificationCount());
        // Equal toString output checks every field toString prints, not just the ones asserted
        // above.
        assertEquals(member.toString(), copy.toString());
    }

    private static User member() throws Exception {
        return UserFactory.create("{'user':{'data_token':'U2','data':{'status':{'value':'Member'},"
                + "'display_name':{'value':'ana'},'device_model':{'value':'Pixel 8'},"
                + "'avatar':{'value':'avatars/a1.jpg','image_url':'http://img/a1','max_size':2},"
                + "'notification_count':3,'ably_realtime_channel':'user.U2'," + LANGUAGE + "}}}");
    }
}
