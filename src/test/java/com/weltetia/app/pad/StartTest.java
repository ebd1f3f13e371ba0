package com.weltetia.app.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start: the program starts as its host starts it and shows the home screen with the server's content.
 * Run alone (see README) it also saves target/screen.png and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsToTheHomeScreen() throws Exception {
		MainActivity main = TestShop.startApp();
		View home = main.findViewById(R.id.home_loading);
		TestShop.runUntil(() -> home.getVisibility() == View.GONE);
		View root = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = TestShop.texts(root);
		for (String text : texts) {
			System.out.println(text);
		}
		assertEquals(1280, root.getWidth());
		assertTrue(texts.contains("首页"));
	}
}
