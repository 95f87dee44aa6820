/*
 * Checks the language menu. Choosing a language stores it as the preference and finishes
 * MainActivity, and the next start shows row captions and page titles in that language. In the
 * language list, item 1 gives Constant.LANG_FR and item 2 gives Constant.LANG_VN.
 */
package com.nortevel.aigo.worldcup2014;

import static com.nortevel.aigo.worldcup2014.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the language menu. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void aChosenLanguageIsSavedClosesTheAppAndShowsOnTheNextStart() {
		MainActivity main = TestApp.startMain();
		assertEquals("Match 1, Group stage, Group A", text(TestApp.row(main, 0), R.id.txt_general_info));

		choose(main, 1);
		assertEquals(Constant.LANG_FR, Utils.getPrefLanguage(main));
		assertTrue(main.isFinishing());
		main = TestApp.startMain();
		assertEquals("Match 1, Phase de groupes, Groupe A", text(TestApp.row(main, 0), R.id.txt_general_info));
		assertEquals("Matchs", ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));

		choose(main, 2);
		assertEquals(Constant.LANG_VN, Utils.getPrefLanguage(main));
		main = TestApp.startMain();
		assertEquals("Trận 1, Vòng bảng, Bảng A", text(TestApp.row(main, 0), R.id.txt_general_info));
		assertEquals("Bảng xếp hạng", ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getPageTitle(1));
	}

	/**
	 * Opens the language item from the options menu, then picks the given index in its list
	 * dialog.
	 */
	private static void choose(MainActivity main, int language) {
		TestApp.select(main, TestApp.menu(main), R.id.action_language);
		TestApp.choose(language);
	}
}
