package com.android.audiobook.apiclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private final Gson gson = new Gson();

    @Test
    public void wrappersReadStatusMessageAndTypedData() {
        UserDetailModelClass missing = gson.fromJson("{\"status\":false,\"message\":\"User not found\",\"data\":null}", UserDetailModelClass.class);
        assertFalse(missing.isStatus());
        assertEquals("User not found", missing.getMessage());
        assertNull(missing.getData());

        UserDetailModelClass user = gson.fromJson("{\"status\":true,\"data\":{\"id\":\"u1\",\"isPremium\":true,\"planExpiryDate\":\"42\"}}", UserDetailModelClass.class);
        assertEquals("u1", user.getData().getId());
        assertTrue(user.getData().isPremium());
        assertEquals(7, gson.fromJson("{\"data\":{\"appVersion\":7}}", AppConfigModelClass.class).getData().getAppVersion());

        SimpleResponse<List<EpisodeForUser>> episodes = gson.fromJson("{\"status\":true,\"data\":[{\"id\":\"e1\",\"isFree\":true}]}",
                new TypeToken<SimpleResponse<List<EpisodeForUser>>>() { }.getType());
        assertTrue(episodes.getData().get(0).isFree());
    }

    @Test
    public void categoryCrossesAParcelIntact() {
        Parcel parcel = Parcel.obtain();
        new CategoriesModelClass("c1", "Fiction", "fiction.png", 1704067200000L).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CategoriesModelClass copy = CategoriesModelClass.CREATOR.createFromParcel(parcel);
        assertEquals("c1", copy.getId());
        assertEquals("Fiction", copy.getTitle());
        assertEquals("fiction.png", copy.getImage());
        assertEquals(1704067200000L, copy.getCategoryCreatedAt());
    }
}
