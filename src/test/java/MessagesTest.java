/*
 * Tests the compiled Messages catalogs both through ResourceBundle and through gettext-commons'
 * I18n, for the source catalog and every translation. Plural rules and the raw entry values are
 * reached by reflection on the generated bundle class, through lookup, pluralEval and
 * get_msgid_plural_table. Expected plural results are derived from each catalog's own entries, so
 * a wrong form index or wrong placeholder substitution shows up in every language.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.xnap.commons.i18n.I18n;

// Loads the catalogs as a caller does; non-ASCII expectations are escaped so that a build
// that reads the catalogs in another encoding than UTF-8 fails here.
class MessagesTest {
	/**
	 * The empty tag loads the source catalog, and the order here is the row order of the expected
	 * and forms arrays below.
	 */
	private static final String[] TAGS = {"", "de", "es", "fr", "it", "ja", "ko", "pt", "ru", "zh-CN", "zh-TW"};

	private static ResourceBundle bundle(String tag) {
		return ResourceBundle.getBundle("Messages", Locale.forLanguageTag(tag));
	}

	/**
	 * The method is found on the runtime class, so this works for every generated catalog; plural
	 * entries come back as String[] and others as String.
	 */
	private static Object lookup(ResourceBundle bundle, String key) throws Exception {
		return bundle.getClass().getMethod("lookup", String.class).invoke(bundle, key);
	}

	@Test
	void translatesIntoEachLanguage() {
		String[] expected = {"Color change", "Farbwechsel", "Cambio de color", "Changement couleur",
				"Cambiamento di colore", "\u30ab\u30e9\u30fc\u30c1\u30a7\u30f3\u30b8", "\uc0c9 \ubcc0\ud654",
				"Mudan\u00e7a de cor", "\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u0446\u0432\u0435\u0442\u0430",
				"\u989c\u8272\u53d8\u5316", "\u984f\u8272\u8b8a\u5316"};
		for (int i = 0; i < TAGS.length; i++)
			assertEquals(expected[i], bundle(TAGS[i]).getString("Color change"), TAGS[i]);
		// labels that must not read as another label's
		assertEquals("Press\u00e3o do g\u00e1s", bundle("pt").getString("Gas pressure"));
		assertEquals("Registrar temp. del grano", bundle("es").getString("Register bean temp."));
	}

	@Test
	void fallsBackToTheParentCatalog() {
		assertEquals("Ctrl", bundle("de").getString("Ctrl"));
		// tr substitutes 5 into {0} of the zh-TW text.
		assertEquals("+5 \u7089\u70d8\u7119", new I18n(bundle("zh-TW")).tr("+{0} batch", 5));
		// Plain getString throws for a key that no catalog in the chain holds, while I18n.tr
		// returns the msgid unchanged.
		assertThrows(MissingResourceException.class, () -> bundle("de").getString("No such message"));
		assertEquals("No such message", new I18n(bundle("de")).tr("No such message"));
	}

	@Test
	void picksThePluralFormByTheCatalogsRule() throws Exception {
		long[] n = {0, 1, 2, 5, 11, 21, 22, 111};
		long[] notOne = {1, 0, 1, 1, 1, 1, 1, 1};
		long[] oneForm = new long[n.length];
		long[] moreThanOne = {0, 0, 1, 1, 1, 1, 1, 1};
		long[] russian = {2, 0, 1, 2, 2, 0, 1, 2};
		// One row per tag: French treats 0 as singular; in Russian 21 takes form 0, 22 form 1, and
		// 11 and 111 form 2.
		long[][] forms = {notOne, notOne, notOne, moreThanOne, notOne, oneForm, oneForm, notOne, russian, oneForm, oneForm};
		String msgid = "An unsynchronized file is still waiting for upload!";
		String plural = "{0} unsynchronized files are still waiting for upload!";
		for (int t = 0; t < TAGS.length; t++) {
			String tag = TAGS[t];
			ResourceBundle bundle = bundle(tag);
			Method pluralEval = bundle.getClass().getMethod("pluralEval", long.class);
			String[] translations = (String[]) lookup(bundle, msgid);
			I18n i18n = new I18n(bundle);
			for (int i = 0; i < n.length; i++) {
				long form = forms[t][i];
				// pluralEval is static, hence the null receiver.
				assertEquals(form, pluralEval.invoke(null, n[i]), tag + " " + n[i]);
				// The expected text is the catalog's own form at that index, formatted with n, so
				// trn must pick the same form and fill {0}.
				assertEquals(MessageFormat.format(translations[(int) form], n[i]),
						i18n.trn(msgid, plural, n[i], n[i]), tag + " " + n[i]);
			}
		}
		// English 0 takes the plural form, while French 0 below takes the singular.
		assertEquals("0 unsynchronized files are still waiting for upload!", new I18n(bundle("")).trn(msgid, plural, 0, 0));
		assertEquals("Un fichier non synchronis\u00e9 est en attente de t\u00e9l\u00e9chargement!",
				new I18n(bundle("fr")).trn(msgid, plural, 0, 0));
		// 11 ends in 1 but takes the Russian genitive-plural form, not form 0.
		assertEquals("11 \u043d\u0435\u0441\u0438\u043d\u0445\u0440\u043e\u043d\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u044b\u0445 \u0444\u0430\u0439\u043b\u043e\u0432 \u043e\u0436\u0438\u0434\u0430\u044e\u0442 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438!",
				new I18n(bundle("ru")).trn(msgid, plural, 11, 11));
	}

	@Test
	void translatesInContext() {
		I18n de = new I18n(bundle("de"));
		assertEquals("Hochformat", de.trc("Orientation", "Portrait"));
		assertEquals("Keine", de.trc("Machine", "None"));
		assertEquals("Oben", de.trc("Option for placement of QR code", "Top"));
		// An unknown context yields the msgid itself.
		assertEquals("Top", de.trc("No such context", "Top"));
	}

	@Test
	void dumpsEveryEntryOnceWithItsPluralForms() throws Exception {
		ResourceBundle source = bundle("");
		for (String tag : TAGS) {
			ResourceBundle bundle = bundle(tag);
			// the source catalog's header is the template's, with no number of forms
			Matcher nplurals = Pattern.compile("nplurals=(\\d+)").matcher((String) lookup(bundle, ""));
			// When the header has no nplurals, 2 forms are assumed.
			int forms = nplurals.find() ? Integer.parseInt(nplurals.group(1)) : 2;
			Set<String> keys = new HashSet<>();
			List<String> msgidPlurals = new ArrayList<>();
			for (String key : Collections.list(bundle.getKeys())) {
				// getKeys must not yield a key twice.
				assertTrue(keys.add(key), tag + " " + key);
				Object value = lookup(bundle, key);
				assertNotNull(value, tag + " " + key);
				if (value instanceof String[]) {
					assertEquals(forms, ((String[]) value).length, tag + " " + key);
					// The second element of the source catalog's array for each plural key is
					// collected in key order.
					msgidPlurals.add(((String[]) lookup(source, key))[1]);
				}
			}
			// The static table must list exactly those plural texts, in the same order as the
			// plural entries appear in getKeys.
			assertEquals(msgidPlurals, Arrays.asList((String[]) bundle.getClass().getMethod("get_msgid_plural_table").invoke(null)), tag);
		}
	}
}
