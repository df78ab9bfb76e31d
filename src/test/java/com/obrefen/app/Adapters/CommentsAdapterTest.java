package com.obrefen.app.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obrefen.app.AppTestBase;
import com.obrefen.app.Models.CommentsModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A comment's avatar that arrives before its row is laid out (width 0) keeps the
 * picture's own width, where Picasso's transformation used to throw.
 */
public class CommentsAdapterTest extends AppTestBase {
    @Test
    public void avatarArrivingBeforeLayoutKeepsThePicturesWidth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final ImageView avatar = new ImageView(context);
        String picture = loggedInUser("معلق " + System.nanoTime()).getString("image");
        // a query of its own, so that Picasso's memory cache has no scaled copy
        new CommentsAdapter(context, new ArrayList<CommentsModel>()).loadImage(avatar, picture + "?row=" + System.nanoTime());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable;
            }
        }));
        assertEquals(BitmapFactory.decodeFile("stubs/server/placeholder.png").getWidth(),
                ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }
}
