package com.dalravan.TouristInformator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleCryptoTest {
	private static final String TEXT = "<records><record><l_name>Hotel Aro Palace</l_name><u_city>Brașov</u_city></record></records>";

	@Test
	public void roundTripAndWrongKey() throws Exception {
		String enc = SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", TEXT);
		// Fresh IV each time, and the text itself does not show through.
		assertNotEquals(enc, SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", TEXT));
		assertEquals(-1, enc.indexOf("Hotel"));
		assertEquals(TEXT, SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", enc));
		// The offline readers add a '\n' after the last line.
		assertEquals(TEXT, SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", enc + "\n"));

		assertThrows(GeneralSecurityException.class,
				() -> SimpleCrypto.decrypt("CRYPTO_KEY_PLACEHOLDER", enc));
	}
}
