/*
 * Exercises the page frame. ApplicationManager.go makes a task module current in
 * BackStackManager's history, linked to the previous one, and shows its page.
 * ApplicationManager.back steps one page back, in history and on screen. The first test tracks
 * getCurrent, getPrev and back-stack counts, measured from the count at start, through forward
 * steps, a back step, a page marked noShowAgain and a fresh home module. The second stops the
 * activity before back and expects neither history nor the fragments to move. idle() runs the main
 * looper's pending tasks so page changes are done before each check.
 */
package com.weltetia.app.pad.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.weltetia.app.pad.MainActivity;
import com.weltetia.app.pad.TestShop;
import com.weltetia.app.pad.home.HomeFragment;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.product.ProductListFragment;

/** The page frame's steps forward (ApplicationManager.go) and back, with the program's own task modules. */
@RunWith(RobolectricTestRunner.class)
public class TaskModuleTest {

	/**
	 * Runs everything queued on the main looper, so that pending page changes finish before the
	 * assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A product-list module whose new bundle carries the search keyword and product_type 2; the
	 * bundle is installed with setBundle.
	 */
	private static ProductListFragment.ProductListTM search(String keyWord) {
		ProductListFragment.ProductListTM module = new ProductListFragment.ProductListTM();
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", keyWord);
		bundle.putInt("product_type", 2);
		module.setBundle(bundle);
		return module;
	}

	/**
	 * Unlike search, this writes into the module's own bundle, so it relies on getBundle being
	 * non-null right after construction.
	 */
	private static ProductDetailFragment.ProductDetailFragmentTM detail(long id) {
		ProductDetailFragment.ProductDetailFragmentTM module = new ProductDetailFragment.ProductDetailFragmentTM();
		module.getBundle().putLong("id", id);
		return module;
	}

	@Test
	public void modulesGoForwardAndBackThroughHistoryAndFragmentBackStack() throws Exception {
		MainActivity main = TestShop.startApp();
		BackStackManager history = BackStackManager.getInstance();
		FragmentManager fragments = main.getSupportFragmentManager();
		TaskModule home = history.getCurrent();
		assertTrue(home instanceof HomeFragment.HomeTM);
		assertTrue(history.isLast());
		// Entries already present after start; later counts are measured from it, so the test does
		// not depend on how many the start adds.
		int base = fragments.getBackStackEntryCount();

		// forward: each module is linked to the one before and its page shown with its bundle
		ProductListFragment.ProductListTM list = search("手机");
		// go links the new module to the current one, which is why getPrev returns home below.
		ApplicationManager.go(list);
		idle();
		assertSame(list, history.getCurrent());
		assertSame(home, list.getPrev());
		assertTrue(main.getCurrentMyActivity() instanceof ProductListFragment);
		assertEquals("手机", main.getCurrentMyActivity().getArguments().getString("keyWord"));
		ProductDetailFragment.ProductDetailFragmentTM product = detail(1001);
		ApplicationManager.go(product);
		idle();
		assertSame(product, history.getCurrent());
		assertSame(list, product.getPrev());
		assertTrue(main.getCurrentMyActivity() instanceof ProductDetailFragment);
		// Two forward steps, two more entries.
		assertEquals(base + 2, fragments.getBackStackEntryCount());

		// back: one step, in history and on screen
		ApplicationManager.back();
		// Back leaves one entry fewer and makes the list module current again.
		idle();
		assertSame(list, history.getCurrent());
		assertEquals(base + 1, fragments.getBackStackEntryCount());
		assertTrue(main.getCurrentMyActivity() instanceof ProductListFragment);

		// a page that asks not to be shown again is skipped on the way back
		main.getCurrentMyActivity().noShowAgain();
		ProductDetailFragment.ProductDetailFragmentTM other = detail(1003);
		ApplicationManager.go(other);
		idle();
		assertSame(other, history.getCurrent());
		// This forward step does not grow the count: the flagged list page's entry does not remain
		// alongside the new page.
		assertEquals(base + 1, fragments.getBackStackEntryCount());
		// Back from the new page passes over the flagged list page straight to home, leaving
		// exactly base entries.
		ApplicationManager.back();
		idle();
		assertSame(home, history.getCurrent());
		assertTrue(history.isLast());
		assertEquals(base, fragments.getBackStackEntryCount());
		assertTrue(main.getCurrentMyActivity() instanceof HomeFragment);

		// home clears all that went before
		ApplicationManager.go(search("电视"));
		ApplicationManager.go(detail(1013));
		HomeFragment.HomeTM again = new HomeFragment.HomeTM();
		ApplicationManager.go(again);
		idle();
		assertSame(again, history.getCurrent());
		// A new home module has no previous module and is last. The back stack drops to one entry,
		// whatever base was.
		assertNull(again.getPrev());
		assertTrue(history.isLast());
		assertEquals(1, fragments.getBackStackEntryCount());
		assertTrue(main.getCurrentMyActivity() instanceof HomeFragment);
	}

	@Test
	public void backWhileTheProgramIsStoppedKeepsHistoryInStepWithTheFragments() throws Exception {
		MainActivity main = TestShop.startApp();
		BackStackManager history = BackStackManager.getInstance();
		FragmentManager fragments = main.getSupportFragmentManager();
		ProductListFragment.ProductListTM list = search("手机");
		ApplicationManager.go(list);
		idle();
		// Counted after the list page is shown, as the value back must leave untouched.
		int entries = fragments.getBackStackEntryCount();

		// the program goes to the background: once stopped, its fragment manager refuses transactions
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
		// With fragments refused, history must not step back either; the checks below require both
		// to stay at the list page.
		ApplicationManager.back();
		idle();
		assertSame(list, history.getCurrent());
		assertEquals(entries, fragments.getBackStackEntryCount());
		assertTrue(main.getCurrentMyActivity() instanceof ProductListFragment);
	}
}
