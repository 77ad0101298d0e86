/*
 * Checks the edit screen as the user sees it: the picked picture, the badge rows, the info, search
 * and text-code dialogs, analytics logging and the toolbar. Each test opens a fresh EditActivity
 * on a 128 by 128 picture of the colour PICTURE, then taps rows or buttons and reads pixels back
 * from the shown bitmap. The static helpers here are reused by the crop, share and location tests.
 */
package raldavik.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The edit screen: the picture, the badge rows and their dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * Opaque ARGB colours; each badge constant is what the badge spot shows once the badge of that
     * name is laid.
     */
    static final int PICTURE = 0xFF00FF00;
    static final int HAPPY = 0xFFFFC107, KWANZAA = 0xFF8E24AA, STEVE = 0xFF6D4C41;

    EditActivity edit;
    RecyclerView row;

    @Before
    public void open() throws Exception {
        edit = AppHost.openEdit(AppHost.picture(PICTURE, 128, 128));
        // The horizontal list of badge rows, shared by every test through open().
        row = (RecyclerView) edit.findViewById(R.id.my_recycler_view);
    }

    /** The colour shown at the spot where every badge has its shape, in the lower right of the picture. */
    static int badgeSpot(EditActivity edit) {
        return shownPicture(edit).getPixel(92, 92);
    }

    static Bitmap shownPicture(EditActivity edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.view)).getDrawable()).getBitmap();
    }

    static void tap(RecyclerView row, int position) {
        // Scrolling first makes the list bind a holder for the position, since
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        row.scrollToPosition(position);
        AppHost.idle();
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    static MaterialDialog dialog() {
        // Robolectric keeps the latest dialog even after dismissal, and gives null when none was
        // shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(String text) {
        MaterialDialog input = dialog();
        input.getInputEditText().setText(text);
        // The positive button hands the typed text to the dialog's input callback; idling lets the
        // laid badge reach the shown picture.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void showsThePictureTheBadgeRowAndTheToolbar() {
        assertEquals(PICTURE, badgeSpot(edit));
        // The recommended tab has ten rows, with None first and highlighted at start.
        assertEquals(10, row.getAdapter().getItemCount());
        RecyclerViewAdapter.ItemHolder none = (RecyclerViewAdapter.ItemHolder) row.findViewHolderForAdapterPosition(0);
        assertEquals("None", none.getItemName().toString());
        // 0xFFFF6578 is the highlight colour the adapter gives the selected row.
        assertEquals(0xFFFF6578, ((ColorDrawable) none.itemView.getBackground()).getColor());
        // The info button stays hidden while no badge is laid.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.imageButton2).getVisibility());

        Toolbar toolbar = (Toolbar) edit.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
        assertFalse(edit.isFinishing());
        // Clicking the toolbar's image buttons, the navigation button among them, must finish the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(edit.isFinishing());
    }

    @Test
    public void tappedBadgeIsLaidAndNoneGivesThePictureBack() {
        tap(row, 2);
        assertEquals(HAPPY, badgeSpot(edit));
        // The badge covers only part of the picture: (10, 10) keeps the picture's colour.
        assertEquals(PICTURE, shownPicture(edit).getPixel(10, 10));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imageButton2).getVisibility());

        tap(row, 0);
        assertEquals(PICTURE, badgeSpot(edit));
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.imageButton2).getVisibility());
    }

    /** Names of the shown rows that carry the highlight colour. */
    static String highlighted(RecyclerView row) {
        StringBuilder names = new StringBuilder();
        // Only rows attached as children are checked, so the result names the visible highlighted
        // rows in screen order.
        for (int i = 0; i < row.getChildCount(); i++) {
            RecyclerViewAdapter.ItemHolder holder = (RecyclerViewAdapter.ItemHolder) row.getChildViewHolder(row.getChildAt(i));
            if (((ColorDrawable) holder.bg.getBackground()).getColor() == 0xFFFF6578) names.append(holder.getItemName());
        }
        return names.toString();
    }

    @Test
    public void highlightStaysOnItsRowWhenRowsAreAddedOrRemoved() {
        tap(row, 2);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) row.getAdapter();
        // Inserting before the highlighted row moves it to position 3; the highlight must follow
        // the item, not stay at position 2.
        adapter.add(2, "New", edit.getResources().getDrawable(R.drawable.none), false);
        AppHost.idle();
        assertEquals("Happy 2017", highlighted(row));

        // Removing row 0 shifts it back down; notifyDataSetChanged rebinds every row, so a
        // highlight kept by position would show on the wrong row.
        adapter.remove(0);
        adapter.notifyDataSetChanged();
        AppHost.idle();
        assertEquals("Happy 2017", highlighted(row));
    }

    static boolean logged(String tag, String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(event)) return true;
        }
        return false;
    }

    @Test
    public void tapsAreLoggedToBothAnalytics() {
        // Debug mode plus the APP_EVENTS behaviour make the Facebook SDK write its app events to
        // the log that logged() searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        tap(row, 2);
        // Both analytics get the same event text, built from the tapped badge's name.
        assertTrue(logged("Answers", "Edit - Happy 2017 Tapped"));
        assertTrue(logged("FacebookSDK.AppEvents", "Edit - Happy 2017 Tapped"));
    }

    @Test
    public void infoShowsTheBadgeAndItsMoreButtonOpensTheLink() {
        // Row 9 of the recommended tab is the Steve badge.
        tap(row, 9);
        edit.findViewById(R.id.imageButton2).performClick();
        MaterialDialog info = dialog();
        assertEquals("Steve", info.getTitleView().getText().toString());
        assertEquals(edit.getString(R.string.steve_desc), info.getContentView().getText().toString());
        assertEquals("More", info.getActionButton(DialogAction.POSITIVE).getText().toString());

        // The "More" button opens the badge's link with ACTION_VIEW.
        info.getActionButton(DialogAction.POSITIVE).performClick();
        Intent link = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.com/watch?v=UF8uR6Z6KLc", link.getDataString());
    }

    @Test
    public void othersTabSwapsTheRowsOpensSearchAndLaysShiftedBadges() {
        View recommended = edit.findViewById(R.id.recommended_button), others = edit.findViewById(R.id.others_button);
        others.performClick();
        AppHost.idle();
        assertEquals(1.0f, others.getAlpha(), 0);
        assertEquals(0.5f, recommended.getAlpha(), 0);
        // The others tab swaps in twelve rows and opens the search dialog at once.
        assertEquals(12, row.getAdapter().getItemCount());
        assertTrue(dialog().isShowing());
        assertEquals("Search", dialog().getTitleView().getText().toString());
        dialog().dismiss();

        // Row 11 of the others tab lays the same Steve badge as row 9 of the recommended tab, and
        // the info button reports it.
        tap(row, 11);
        assertEquals(STEVE, badgeSpot(edit));
        edit.findViewById(R.id.imageButton2).performClick();
        assertEquals("Steve", dialog().getTitleView().getText().toString());

        // Going back to recommended restores ten rows, dims the others tab and removes the laid
        // badge.
        recommended.performClick();
        AppHost.idle();
        assertEquals(10, row.getAdapter().getItemCount());
        assertEquals(0.5f, others.getAlpha(), 0);
        assertEquals(PICTURE, badgeSpot(edit));
    }

    @Test
    public void searchLaysTheFirstMatchingBadgeOrSaysNotFound() {
        edit.findViewById(R.id.others_button).performClick();
        AppHost.idle();
        // Search ignores case: "happy" finds "Happy 2017" and lays it at once.
        answer("happy");
        assertEquals(HAPPY, badgeSpot(edit));
        edit.findViewById(R.id.imageButton2).performClick();
        assertEquals("Happy 2017", dialog().getTitleView().getText().toString());

        // Row 0 of the others tab opens the search again, as the second answer shows.
        tap(row, 0);
        answer("happy");
        assertEquals(HAPPY, badgeSpot(edit));

        tap(row, 0);
        answer("nothing like it");
        // An unmatched query leaves a not-found dialog as the latest one.
        assertEquals(edit.getString(R.string.search_not_found_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void textCodeInAnyCaseLaysItsBadgeOrSaysNotFound() {
        edit.findViewById(R.id.others_button).performClick();
        AppHost.idle();
        dialog().dismiss();
        // Row 2 of the others tab asks for a text code; one typed in mixed case still lays its
        // badge.
        tap(row, 2);
        answer("Happy Kwanzaa");
        assertEquals(KWANZAA, badgeSpot(edit));

        tap(row, 2);
        // An unknown code leaves the not-found dialog for codes, not the search one.
        answer("NO-SUCH-CODE");
        assertEquals(edit.getString(R.string.qr_not_found_title), dialog().getTitleView().getText().toString());
    }
}
