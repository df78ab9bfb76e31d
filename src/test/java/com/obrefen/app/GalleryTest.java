/*
 * Runs the same check against three gallery screens, each of which writes the user's picks into a
 * static image list owned by a product screen. Before each check, the test gives that screen a
 * fresh empty list and an adapter over it. check then drives one grid row through three things: a
 * tap, the row being bound to another position and back, and a second tap. It also taps again
 * after the picture's file has been deleted. Every device image added earlier stays on the device,
 * so each later gallery shows more pictures.
 */
package com.obrefen.app;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrefen.app.Adapters.ImagesAdapter;
import com.obrefen.app.Models.ImagesModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.obrefen.app.StoreOwnerJobsTest.deviceImage;
import static com.obrefen.app.StoreOwnerJobsTest.grant;
import static com.obrefen.app.StoreOwnerJobsTest.layout;
import static org.junit.Assert.assertEquals;

/**
 * In each of the three galleries (a new product's, an edited product's, a pending
 * product's) a picture's marks follow its own selection when a row is bound again, unmarking takes
 * its image out of the product's list, and a picture gone by the time of the tap stays unmarked.
 */
public class GalleryTest extends AppTestBase {

    @Test
    public void marksFollowEachPictureAndUnmarkingTakesItOut() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        deviceImage("a.png");
        // The gallery adds to and removes from this static list, so it is replaced before each
        // gallery and the size checks in check start from zero.
        AddProductActivity.images_list = new ArrayList<>();
        AddProductActivity.images_adapter = new ImagesAdapter(RuntimeEnvironment.getApplication(),
                (ArrayList<ImagesModel>) AddProductActivity.images_list);
        check(GalleryActivity.class, AddProductActivity.images_list);
        EditProductActivity.images_list = new ArrayList<>();
        EditProductActivity.images_adapter = new ImagesAdapter(RuntimeEnvironment.getApplication(),
                (ArrayList<ImagesModel>) EditProductActivity.images_list);
        check(GalleryEditActivity.class, EditProductActivity.images_list);
        EditImagesProductActivity.images_list = new ArrayList<>();
        EditImagesProductActivity.images_adapter_1 = new ImagesAdapter(RuntimeEnvironment.getApplication(),
                (ArrayList<ImagesModel>) EditImagesProductActivity.images_list);
        check(GalleryAddActivity.class, EditImagesProductActivity.images_list);
    }

    @SuppressWarnings("unchecked")
    private static void check(Class<? extends GalleryActivity> cls, List<ImagesModel> list) throws Exception {
        // A picture named after the gallery class is added, so together with the earlier ones
        // there are always at least two, and the row can be rebound to position 1.
        deviceImage(cls.getSimpleName() + ".png");
        GalleryActivity gallery = Robolectric.buildActivity(cls).setup().get();
        RecyclerView grid = layout((RecyclerView) gallery.findViewById(R.id.recycler_view_gallery));
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
        // The mark view is looked up once, which works because the same holder is rebound below
        // rather than a new row being created.
        View mark = row.itemView.findViewById(R.id.check_img);
        row.itemView.findViewById(R.id.image).performClick();
        assertEquals(1, list.size());
        // Binding this holder to another position acts like RecyclerView reusing a row, so a mark
        // left over from the previous binding would show up as VISIBLE here.
        grid.getAdapter().bindViewHolder(row, 1);
        assertEquals(cls.getSimpleName() + ": the other picture is not marked", View.GONE, mark.getVisibility());
        grid.getAdapter().bindViewHolder(row, 0);
        assertEquals(cls.getSimpleName() + ": the chosen picture stays marked", View.VISIBLE, mark.getVisibility());
        row.itemView.findViewById(R.id.image).performClick();
        assertEquals(cls.getSimpleName() + ": unmarking takes it out", 0, list.size());
        // The file behind the gallery's first entry is deleted after it has been unmarked, so the
        // next tap on the row finds the picture gone.
        new File(gallery.images_list.get(0).image).delete();
        row.itemView.findViewById(R.id.image).performClick();
        assertEquals(cls.getSimpleName() + ": a picture gone is not marked", View.GONE, mark.getVisibility());
        assertEquals(0, list.size());
    }
}
