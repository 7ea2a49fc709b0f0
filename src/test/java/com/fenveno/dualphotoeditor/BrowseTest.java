/*
 * Robolectric tests of the browse chain: CategoryActivity leads to SubCategoryActivity, then
 * SelectFrameActivity, then PhotoFramesActivity. Each screen loads its list from the server that
 * TestSupport points the app at, and passes the choice on through an intent extra or the
 * FrameSettings statics. The helpers wait until a list has an adapter, force a layout when rows
 * are missing, and read row titles. FrameSettings is shared static state, so setUp resets
 * frameType to 1 and each test sets any other fields it depends on.
 */
package com.fenveno.dualphotoeditor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Category;
import model.Frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Categories, packages and frames from the stand-in server, and the taps that
 * lead from one to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestSupport.pointAppAtServer();
        // frameType decides which categories are requested and stored: 1 gives Nature and Love, 9
        // gets a refusal, and 2 is used with category 4.
        FrameSettings.frameType = 1;
    }

    /** The row at position, laid out if the list has not been yet. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the list has been laid out, so after
        // a miss the list is measured and laid out at 1080 x 4000 px and asked again.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // 4000 px is tall enough for the few rows these tests read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /**
     * Collects each row's txt_category_name text in adapter order, using row so that unlaid rows
     * get laid out first.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.txt_category_name)).getText().toString());
        }
        return titles;
    }

    /**
     * A list counts as filled once its view exists and has a non-null adapter; the offline test
     * shows the list is absent until data arrives.
     */
    private static RecyclerView filledList(android.app.Activity activity, int id) {
        TestSupport.waitUntil("list " + id, () -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter() != null);
        return activity.findViewById(id);
    }

    @Test
    public void categoriesAreFetchedSavedListedAndOpenTheirPackages() {
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView list = filledList(screen, R.id.rv_category);

        // The fetched categories are also written to the local database under frameType 1, in the
        // server's order.
        List<String> saved = new ArrayList<>();
        for (Category category : Global.localDatabase.getCategories(1)) {
            saved.add(category.getName());
        }
        assertEquals(Arrays.asList("Nature", "Love"), saved);
        assertEquals(2, list.getAdapter().getItemCount());
        ImageView thumb = row(list, 0).findViewById(R.id.img_category);
        // The thumbnail loads asynchronously, so the wait passes only once a bitmap is shown.
        TestSupport.waitUntil("category thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        row(list, 0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), next.getComponent().getClassName());
        // The tapped category's id travels as the category_id extra; Nature's id is 1.
        assertEquals(1, next.getIntExtra("category_id", -1));
    }

    @Test
    public void offlineShowsNoInternetAndRetryOnlineRebuildsTheList() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before going offline so that the same network info can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        TestSupport.goOffline();
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        View retry = screen.findViewById(R.id.btnRefresh);
        assertNotNull(retry);

        retry.performClick();
        // While offline, a retry leaves the no-internet view in place and never adds the category
        // list.
        assertNull("still offline: no rebuild", screen.findViewById(R.id.rv_category));

        // Restoring the saved network info lets the next retry fetch the categories and build the
        // list.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(2, filledList(screen, R.id.rv_category).getAdapter().getItemCount());
    }

    @Test
    public void aRefusalFromTheServerShowsItsMessage() {
        // With type 9 the server refuses: its message is shown as a toast and nothing is stored
        // for that type.
        FrameSettings.frameType = 9;
        Robolectric.buildActivity(CategoryActivity.class).setup();
        TestSupport.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No categories found", ShadowToast.getTextOfLatestToast());
        assertTrue(Global.localDatabase.getCategories(9).isEmpty());
    }

    @Test
    public void packagesAreSplitIntoTrendingAndNormalAndATapOpensTheFrames() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class)
                .putExtra("category_id", 1);
        SubCategoryActivity screen = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        // Trending and normal packages go into separate lists; category 1 has one trending package
        // and two normal ones.
        RecyclerView trending = filledList(screen, R.id.recycler_view_special_package);
        RecyclerView normal = filledList(screen, R.id.recycler_view_normal_package);
        assertEquals(Arrays.asList("Forest"), titles(trending));
        assertEquals(Arrays.asList("Lake", "Meadow"), titles(normal));

        row(trending, 0).performClick();
        // The tap stores the package's id, folder name and title in FrameSettings before starting
        // SelectFrameActivity, which reads them.
        assertEquals("11", FrameSettings.packageId);
        assertEquals("nature_forest", FrameSettings.packageName);
        assertEquals("Forest", FrameSettings.packageTitle);
        assertEquals(SelectFrameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPackageSectionsAreHiddenAndTheProgressCloses() {
        FrameSettings.frameType = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class)
                .putExtra("category_id", 4);
        SubCategoryActivity screen = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        // Category 4 of type 2 has only a normal package, so its trending section is hidden.
        assertEquals(Arrays.asList("Beach"), titles(filledList(screen, R.id.recycler_view_normal_package)));
        assertEquals(View.GONE, screen.findViewById(R.id.llTrendingPackage).getVisibility());

        // A category with no packages at all: the server answers success with an empty list.
        SubCategoryActivity empty = Robolectric.buildActivity(SubCategoryActivity.class,
                intent.putExtra("category_id", 99)).setup().get();
        // The latest dialog is the second screen's progress dialog; it must close even though
        // nothing gets listed.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("progress closed", () -> !progress.isShowing());
        assertEquals(View.GONE, empty.findViewById(R.id.llTrendingPackage).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.llNormalPackage).getVisibility());
    }

    @Test
    public void framesOfThePackageAreListedAndATapOpensTheEditorOnOne() {
        // Sets the package that SelectFrameActivity reads, and clears the static frameList so that
        // a list left by an earlier test can't pass the checks.
        FrameSettings.packageId = "11";
        FrameSettings.packageName = "nature_forest";
        FrameSettings.packageTitle = "Forest";
        SelectFrameActivity.frameList = null;
        SelectFrameActivity screen = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
        RecyclerView grid = filledList(screen, R.id.rv_frames);
        assertEquals(3, grid.getAdapter().getItemCount());
        List<Integer> ids = new ArrayList<>();
        // frameList is a static that the screen fills, so the frames' ids can be read from it
        // directly.
        for (Frame frame : SelectFrameActivity.frameList) {
            ids.add(frame.getId());
        }
        assertEquals(Arrays.asList(101, 102, 103), ids);

        // Tapping row 1 stores index 1 and that frame's id, file name and server path, then opens
        // the editor.
        row(grid, 1).performClick();
        assertEquals(PhotoFramesActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, FrameSettings.frameIndex);
        assertEquals("102", FrameSettings.frameId);
        assertEquals("f102.png", FrameSettings.frameName);
        assertEquals("frames/11/f102.png", FrameSettings.frameUrl);
    }
}
