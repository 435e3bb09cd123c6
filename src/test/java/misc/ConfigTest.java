/*
 * Tests Config's loading and saving, its typed getters and setters, its capped lists and its Swing
 * helpers. Before each test, clean() deletes the data and lib folders in the working directory,
 * points the data path at work/lib and gives Config empty properties, so no test sees another's
 * files or values. Tests make files with write() and file contents with entry(). The lookup tests
 * check this order: the working directory's data folder, then the data path, then the class path
 * resource.
 */
package misc;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

/**
 * Surefire runs these tests in target/work, the working directory, and Config's library folder
 * is target, so every file made here stays under target/.
 */
public class ConfigTest {
	private static final String app = "ConfigTest";
	/**
	 * Absolute, so write() puts files in the same folders Config looks in, such as
	 * data/config/ConfigTest.xml.
	 */
	private static final File cwd = new File("").getAbsoluteFile();

	enum Mode {SIMPLE, EXPERT}

	@Before
	public void clean() throws IOException {
		// lib is cleared too, because the data path set below resolves to this working directory's
		// lib folder.
		for (String name : new String[] {"data", "lib"}) {
			File dir = new File(cwd, name);
			// Reverse order deletes children before their directories, since File.delete does
			// nothing on a directory that isn't empty.
			if (dir.exists()) Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		Config.setDataPath("work/lib");
		// Needed because nullKeyOrNoConfigurationIsRefused sets configuration to null.
		Config.configuration = new Properties();
	}
	private static File write(String path, String text) throws IOException {
		File file = new File(cwd, path);
		// Makes nested folders like data/config so writeString does not fail.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}
	private static String entry(String key, String value) {
		// Builds an XML properties file with a single entry; key and value are inserted unescaped.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
			+ "<properties><entry key=\"" + key + "\">" + value + "</entry></properties>\n";
	}

	@Test
	public void findDataDirTriesWorkingDirectoryThenDataPath() throws IOException {
		assertNull(Config.findDataDir());
		new File(cwd, "lib/data").mkdirs();
		// With only lib/data present, the search with true finds the folder under the data path;
		// canonical forms are compared because the two paths may be spelled differently.
		assertEquals(new File(cwd, "lib/data").getCanonicalFile(), Config.findDataDir(true).getCanonicalFile());
		new File(cwd, "data").mkdirs();
		// The working directory's data folder wins and comes back as the relative path data.
		assertEquals(new File("data"), Config.findDataDir());
	}
	@Test
	public void getDataUrlTriesDiskThenDataPathThenClassPath() throws IOException {
		assertNull(Config.getDataUrl());
		assertNull(Config.getDataUrl("data", "config", "missing.xml"));
		// With nothing on disk, the packaged copy in test-classes is found.
		assertTrue(Config.getDataUrl("data", "config", app + ".xml").getPath().endsWith("test-classes/data/config/" + app + ".xml"));
		File onPath = write("lib/data/config/" + app + ".xml", "");
		assertEquals(onPath.getCanonicalFile().toURI().toURL(), Config.getDataUrl("data", "config", app + ".xml"));
		File onDisk = write("data/config/" + app + ".xml", "");
		// The disk copy now beats the one under the data path.
		assertEquals(onDisk.getCanonicalFile(), new File(Config.getDataUrl("data", "config", app + ".xml").getPath()).getCanonicalFile());
	}
	@Test
	public void loadReadsDataDirectoryElseFallsBackToClassPath() throws IOException {
		Config.load(app);
		assertEquals("packaged", Config.getString("source"));
		File file = write("data/config/" + app + ".xml", entry("source", "disk"));
		Config.load(app);
		assertEquals("disk", Config.getString("source"));
		// Truncated XML makes load fall back to the packaged values, not keep the earlier "disk".
		Files.writeString(file.toPath(), "<properties><entry");
		Config.load(app);
		assertEquals("packaged", Config.getString("source"));
	}
	@Test
	public void saveCreatesConfigFolderAndLoadsBack() {
		// Only data exists, so save must create the config subfolder itself.
		new File(cwd, "data").mkdirs();
		Config.load(app);
		Config.setString("source", "saved");
		Config.save(app);
		assertTrue(new File(cwd, "data/config/" + app + ".xml").isFile());
		Config.load(app);
		assertEquals("saved", Config.getString("source"));
	}
	@Test
	public void saveToFileSkipsUnchangedExistingFile() throws IOException {
		File file = write("data/config/" + app + ".xml", "untouched");
		Config.load(app);
		// Nothing changed since load, so the existing file keeps its bytes.
		Config.save(app, file);
		assertEquals("untouched", Files.readString(file.toPath()));
		Config.setInt("count", 3);
		Config.save(app, file);
		Config.load(app);
		assertEquals(3, Config.getInt("count"));
	}
	@Test
	public void typedValuesRoundTripOrGiveDefaults() {
		Config.setString("s", "text");
		Config.setFile("f", new File("a/b.txt"));
		Config.setBoolean("b", true);
		Config.setInt("i", -7);
		Config.setFloat("x", 1.5f);
		Config.setDouble("d", 2.25);
		Config.setString("e", "EXPERT");
		assertEquals("text", Config.getString("s", "other"));
		assertEquals(new File("a/b.txt"), Config.getFile("f"));
		assertTrue(Config.getBoolean("b", false));
		assertEquals(-7, Config.getInt("i", 0));
		assertEquals(1.5f, Config.getFloat("x", 0f), 0);
		assertEquals(2.25, Config.getDouble("d", 0), 0);
		assertEquals(Mode.EXPERT, Config.getEnum("e", Mode.SIMPLE));

		assertNull(Config.getFile("nf"));
		assertFalse(Config.getBoolean("nb"));
		assertTrue(Config.getBoolean("nb2", true));
		assertEquals(4, Config.getInt("ni", 4));
		// A missing key read with a default gets that default stored as text.
		assertEquals("4", Config.getString("ni"));
		Config.setString("bad", "not a number");
		// A value that doesn't parse gives the default for int, float, double and enum alike.
		assertEquals(4, Config.getInt("bad", 4));
		assertEquals(0.5f, Config.getFloat("bad", 0.5f), 0);
		assertEquals(0.5, Config.getDouble("bad", 0.5), 0);
		assertEquals(Mode.SIMPLE, Config.getEnum("bad", Mode.SIMPLE));
		assertEquals(Mode.EXPERT, Config.getEnum("ne", Mode.EXPERT));
	}
	@Test
	public void nullKeyOrNoConfigurationIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> Config.getString(null));
		Config.configuration = null;
		// With no configuration, reads and writes throw instead of returning defaults.
		assertThrows(IllegalArgumentException.class, () -> Config.getString("s"));
		assertThrows(IllegalArgumentException.class, () -> Config.setString("s", "v"));
	}
	@Test
	public void listsKeepSizeUnderCap() {
		Vector<String> list = new Vector<String>();
		for (int i = 0; i < 15; i ++) list.add("e" + i);
		Config.setList("recent", list);
		// With no cap set, the cap is stored as 10 and only the first 10 of 15 entries are kept:
		// entry 0 under the key itself, entry n under key-000n with four digits.
		assertEquals("10", Config.getString("recent-max"));
		assertEquals("10", Config.getString("recent-size"));
		assertEquals("e0", Config.getString("recent"));
		assertEquals("e3", Config.getString("recent-0003"));
		assertNull(Config.getString("recent-0010"));
		assertEquals(list.subList(0, 10), Config.getList("recent", "none"));
		// A lowered cap trims the list on the next save.
		Config.setString("recent-max", "2");
		Config.setList("recent", list);
		assertEquals(Arrays.asList("e0", "e1"), Config.getList("recent", "none"));
		// A missing list reads as the single default value.
		assertEquals(Arrays.asList("none"), Config.getList("other", "none"));
	}
	@Test
	public void swingListsSaveChosenEntryFirst() {
		JList<String> jList = new JList<String>();
		Config.loadJList("list", jList, "a");
		jList.setListData(new String[] {"a", "b", "c"});
		jList.setSelectedIndex(2);
		Config.saveJList("list", jList);
		// Save put the chosen c first, then a and b in order, so after reload c is selected and b
		// is third.
		Config.loadJList("list", jList, "z");
		assertEquals("c", jList.getSelectedValue());
		assertEquals("b", jList.getModel().getElementAt(2));

		JComboBox<String> combo = new JComboBox<String>(new String[] {"a", "b"});
		combo.setEditable(true);
		combo.setSelectedItem("b");
		Config.saveJComboBox("combo", combo);
		// Saving also moves the chosen item to the front of the combo box itself.
		assertEquals("b", combo.getItemAt(0));
		combo.setSelectedItem("new");
		Config.saveJComboBox("combo", combo);
		// A typed entry not in the list is saved in front of the others.
		assertEquals(Arrays.asList("new", "b", "a"), Config.getList("combo", "z"));
		Config.loadJComboBox("combo", combo, "z");
		assertEquals(3, combo.getItemCount());
		assertEquals("new", combo.getSelectedItem());
	}
	@Test
	public void integerComboBoxesSaveChosenEntryFirst() {
		JComboBox<Integer> combo = new JComboBox<Integer>(new Integer[] {1, 2});
		combo.setEditable(true);
		combo.setSelectedItem(2);
		Config.saveJComboBoxInteger("n", combo);
		assertEquals(Arrays.asList("2", "1"), Config.getList("n", "0"));
		// An edited entry comes back from the editor as an Integer.
		combo.setSelectedItem(42);
		Config.saveJComboBoxInteger("n", combo);
		Config.setString("n-0003", "x");
		Config.setString("n-size", "4");
		// Four entries are claimed but x doesn't parse as an integer, so only three items load.
		Config.loadJComboBoxInteger("n", combo, "0");
		assertEquals(3, combo.getItemCount());
		assertEquals(42, combo.getSelectedItem());
		assertEquals(2, (int)combo.getItemAt(2));
	}
	@Test
	public void locationRoundTripsElseDefault() {
		JPanel panel = new JPanel();
		panel.setLocation(1200, -40);
		// A negative coordinate is saved and restored unchanged.
		Config.saveLocation("main", panel);
		JPanel other = new JPanel();
		Config.loadLocation("main", other, new Point(5, 5));
		assertEquals(new Point(1200, -40), other.getLocation());
		Config.loadLocation("missing", other, new Point(5, 5));
		assertEquals(new Point(5, 5), other.getLocation());
		// The stored key is the name plus Location, so loading bad reads this unparsable text and
		// uses the default.
		Config.setString("badLocation", "[x=1]");
		Config.loadLocation("bad", other, new Point(6, 6));
		assertEquals(new Point(6, 6), other.getLocation());
	}
}
