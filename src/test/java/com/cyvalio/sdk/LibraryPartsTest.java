/*
 * Exercises four library pieces under Robolectric: the fragment stack tied to one host activity,
 * the simple list adapter, the window layout-param factory and the state-view defaults. Each test
 * builds its own host or context, drives the piece directly and checks the resulting views, fields
 * or resources. The fragment test flushes the main looper after every push or pop so that queued
 * fragment work has run before anything is checked. Tests share nothing but the application
 * context.
 */
package com.cyvalio.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyvalio.sdk.core.fragment.FragmentStack;
import com.cyvalio.sdk.core.listview.SimpleItem;
import com.cyvalio.sdk.core.listview.SimpleListAdapter;
import com.cyvalio.sdk.core.state.StateViewConfig;
import com.cyvalio.sdk.core.window.WindowParams;
import com.cyvalio.sdk.test.R;
import com.cyvalio.sdk.v2.fragment.BackHandlingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Minimal activity whose only content is a FrameLayout carrying the container id; the stack is
     * checked to add its fragments into that id.
     */
    public static class Host extends FragmentActivity {
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            FrameLayout f = new FrameLayout(this);
            f.setId(R.id.mqaw_fragment_container);
            setContentView(f);
        }
    }

    /**
     * Fragment whose pop can be refused by setting keep, and which counts how often the stack
     * resumes it after the fragment above it is removed.
     */
    public static class F extends BackHandlingFragment {
        boolean keep; int resumed;
        @Override public boolean canPop() { return !keep; }
        @Override public void onResumeFromStack() { resumed++; }
    }

    /**
     * A distinct subclass, so that a pop by class can single out b among the three fragments.
     */
    public static class G extends F {}

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs all work posted to the main looper so far.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test public void fragmentStackPushesAndPops() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentStack stack = FragmentStack.getInstance(host);
        F a = new F(), c = new F();
        G b = new G();
        // Pushing three fragments hides each earlier one and leaves only the last one visible.
        stack.pushFragment(a); stack.pushFragment(b); stack.pushFragment(c); idle();
        assertTrue(a.isHidden() && b.isHidden() && !c.isHidden());
        assertTrue(c.isAdded() && c.getId() == R.id.mqaw_fragment_container);
        // With keep set, canPop returns false, so the next pop must leave c added and visible.
        c.keep = true;
        stack.popFragment(); idle();
        assertTrue(c.isAdded() && !c.isHidden());
        c.keep = false;
        // With keep cleared, c is removed, and b, the fragment beneath it, is shown again with
        // exactly one onResumeFromStack call.
        stack.popFragment(); idle();
        assertFalse(c.isAdded());
        assertTrue(!b.isHidden() && b.resumed == 1);
        stack.pushFragment(c); idle();
        // A pop by class removes everything from the top down to and including the G instance: c
        // and b go, a is resumed once, and the host stays open because a remains.
        stack.popFragment(G.class); idle();
        assertFalse(c.isAdded() || b.isAdded());
        assertTrue(!a.isHidden() && a.resumed == 1 && !host.isFinishing());
        // Popping the last fragment finishes the host activity.
        stack.popFragment(); idle();
        assertTrue(host.isFinishing());
        // A class pop on the emptied stack only has to run without throwing. On a second host that
        // never held a fragment, the same call is expected to finish that activity.
        stack.popFragment(G.class);
        Host empty = Robolectric.buildActivity(Host.class).setup().get();
        FragmentStack.getInstance(empty).popFragment(G.class);
        assertTrue(empty.isFinishing());
    }

    /**
     * xhdpi is 2 px per dp, which is why 16 dp of item padding is expected below as 32 px.
     */
    @Test @Config(qualifiers = "xhdpi")
    public void simpleListAdapterRows() {
        ListView list = new ListView(ctx);
        SimpleListAdapter ad = new SimpleListAdapter(ctx, new SimpleItem[]{new SimpleItem("x", new ColorDrawable(1)), new SimpleItem("y")});
        list.setAdapter(ad);
        // A ListView creates its rows only during layout, so it is measured and laid out at a
        // fixed 480x800 before its children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        ImageView icon = row.findViewById(R.id.mqaw_iv_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The row shows the item's own drawable object, and no copy of it.
        assertSame(ad.getItem(0).getIcon(), icon.getDrawable());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.mqaw_iv_icon).getVisibility());
        // With no start padding set, the whole row is centred.
        assertEquals(Gravity.CENTER, ((LinearLayout) row).getGravity());
        // Passing row back as convertView reuses it. The same view is returned, rebound to item 1,
        // so its title becomes y and its icon is hidden because that item has none.
        assertSame(row, ad.getView(1, row, list));
        assertEquals("y", ((TextView) row.findViewById(R.id.mqaw_tv_title)).getText().toString());
        assertEquals(View.GONE, icon.getVisibility());

        // Padding affects only rows built afterwards. The existing row keeps 0, while a newly
        // inflated row gets 20 px, and only its vertical gravity is checked, as centre.
        ad.setPaddingStartPx(20);
        assertEquals(0, row.getPaddingStart());
        LinearLayout padded = (LinearLayout) ad.getView(0, null, list);
        assertEquals(20, padded.getPaddingStart());
        assertEquals(Gravity.CENTER_VERTICAL, padded.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // setItemPaddingDpFluent returns the adapter itself, so getView can be chained on it; 16
        // dp at xhdpi gives 32 px.
        assertEquals(32, ad.setItemPaddingDpFluent(16).getView(0, null, list).getPaddingStart());

        SimpleListAdapter fromList = SimpleListAdapter.createFromList(ctx, Arrays.asList("a", "b", "c"));
        assertEquals(3, fromList.getCount());
        assertEquals("c", fromList.getItem(2).getTitle());
        assertEquals(2, SimpleListAdapter.createFromArray(ctx, new String[]{"a", "b"}).getCount());
        // Null and empty inputs to both factories give an empty adapter rather than failing.
        assertEquals(0, SimpleListAdapter.createFromArray(ctx, null).getCount());
        assertEquals(0, SimpleListAdapter.createFromArray(ctx, new String[0]).getCount());
        assertEquals(0, SimpleListAdapter.createFromList(ctx, null).getCount());
        assertEquals(0, SimpleListAdapter.createFromList(ctx, Collections.emptyList()).getCount());
    }

    @Test public void windowParamsTypesFlagsAndToast() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // These flags are expected in every overlay's params. An activity context also gets
        // FLAG_NOT_FOCUSABLE and TYPE_APPLICATION, while the application context with true gets
        // TYPE_APPLICATION_OVERLAY and no focus flag.
        int keep = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        LayoutParams p = WindowParams.createOverlayParams(act);
        assertEquals(LayoutParams.TYPE_APPLICATION, p.type);
        assertEquals(keep | LayoutParams.FLAG_NOT_FOCUSABLE, p.flags);
        p = WindowParams.createOverlayParams(ctx, true);
        assertEquals(LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
        assertEquals(keep, p.flags);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, p.width);
        // Toast params start at a size of 0x0, and the window type is again chosen by whether the
        // context is an activity.
        for (Context c : new Context[]{act, ctx}) {
            p = WindowParams.createToastParams(c);
            assertTrue(p.width == 0 && p.height == 0);
            assertEquals(c == act ? LayoutParams.TYPE_APPLICATION : LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
        }
    }

    @Test public void stateViewConfigDefaultsResolve() {
        StateViewConfig cfg = new StateViewConfig();
        // Each default icon id must name a drawable-type resource that actually loads.
        for (int id : new int[]{cfg.emptyIconRes, cfg.errorIconRes, cfg.offlineIconRes, cfg.locationOffIconRes}) {
            assertEquals("drawable", ctx.getResources().getResourceTypeName(id));
            assertNotNull(ctx.getDrawable(id));
        }
        // Each default text id must resolve to a non-empty string.
        for (int id : new int[]{cfg.emptyMessageRes, cfg.errorMessageRes, cfg.offlineMessageRes,
                cfg.locationOffMessageRes, cfg.retryButtonTextRes, cfg.loadingMessageRes}) {
            assertFalse(ctx.getString(id).isEmpty());
        }
        assertNotNull(cfg.enterAnimation);
        assertNotNull(cfg.exitAnimation);
        assertTrue(cfg.useAnimation);
    }
}
