package com.dalravan.TouristInformator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class MainScreenTest {

	@Test
	public void startShowsToolbarTabsAndTheSixCaptionedTiles() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		assertEquals(5, main.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnAbout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.refreshList).getVisibility());
		MainPage page = (MainPage) Host.current(main);
		int[] tiles = { R.id.menu_jurulmeu, R.id.menu_infolive, R.id.menu_destinatii, R.id.menu_harta,
				R.id.menu_favoritelemele, R.id.menu_settings };
		for (int id : tiles) {
			LinearLayout tile = (LinearLayout) page.findViewById(id);
			assertTrue(tile.isShown());
			assertFalse(Screens.texts(tile).isEmpty());
		}
		tiservice.TIService.stop();
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		int count = 0;
		for (Field f : R.layout.class.getFields()) {
			if (RuntimeEnvironment.getApplication().getResources().getIdentifier(f.getName(), "layout",
					RuntimeEnvironment.getApplication().getPackageName()) == 0 || f.getName().equals("settings"))
				continue;
			inflater.inflate(f.getInt(null), null);
			count++;
		}
		assertEquals(44, count);
	}
}
