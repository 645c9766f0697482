/*
 * Ships a prebuilt SQLite product catalogue in the app's assets, copies it into the app's
 * databases directory, and answers catalogue queries from it. The constructor copies the asset,
 * whole or in numbered parts, before SQLiteOpenHelper first opens the file. onUpgrade drops the
 * tables, deletes the file and copies it again. Query methods turn cursor rows into Product,
 * GradelineType or Availability objects through their load methods, most of them excluding rows
 * whose IsDeleted is not 0. Product lists are then grouped into sorted nested maps of ColorName
 * objects whose flags sum up their products. applyFilter builds one parameterized WHERE clause
 * from a Filter through helper methods that share a StringBuffer and an argument list.
 */
package com.quavovex.lib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.Html;

import com.quavovex.lib.R;
import com.quavovex.lib.data.Availability;
import com.quavovex.lib.data.Availability.AvailabilityKey;
import com.quavovex.lib.data.ColorFamilyType;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvelopeType;
import com.quavovex.lib.data.EnvironmentSpec;
import com.quavovex.lib.data.FavoriteColor;
import com.quavovex.lib.data.Filter;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.data.GradelineType.GradelineTypeKey;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.data.Product.ProductKey;
import com.quavovex.lib.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every table is reached through this helper, so all queries share the connection that
 * SQLiteOpenHelper opens lazily on the first getReadableDatabase call.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * When an installed database carries a lower version than this, SQLiteOpenHelper calls
	 * onUpgrade, which replaces the file with the asset copy; raising this number is what pushes a
	 * new bundled catalogue to existing installs.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * Used both as the file name under the databases directory and as the asset name; split assets
	 * add a two-digit index to it.
	 */
	private static final String DATABASE_NAME = "neenah.sqlite";

	public static final String COLUMN_ID = "_id";
	public static final String TABLE_NAME_PRODUCTS = "Products";
	public static final String TABLE_NAME_GRADELINES = "Gradelines";
	public static final String TABLE_NAME_AVAILABILITY = "availability";
	/**
	 * The %s is filled with the app's data directory by getFormattedDbPath.
	 */
	public static final String DATABASE_PATH = "%s/databases/";

	/**
	 * Kept for onUpgrade and deleteDatabase, which receive no Context of their own.
	 */
	private Context _context;

	public DatabaseHelper(Context context) {
		// An absolute path is passed instead of a bare name, so the helper opens exactly the file
		// that copyDatabase writes; the constructor does not open it yet.
		super(context, getFormattedDbPath(context) + DATABASE_NAME, null,
				DATABASE_VERSION);

		// Assigned before copyDatabase runs, because the failure path calls deleteDatabase, which
		// builds its path from _context.
		_context = context;

		try {
			// Runs on every construction but writes only when the file is missing, so later
			// instances reuse the existing copy.
			copyDatabase(context);
		} catch (IOException e) {
			e.printStackTrace();
			// a copy cut short is not kept as the database
			deleteDatabase();
		}
	}

	/**
	 * Example: data dir "/data/data/a.b" gives "/data/data/a.b/databases/".
	 */
	private static String getFormattedDbPath(Context context) {
		// The Formatter is closed right after use so its internal buffer is released.
		Formatter formatter = new Formatter();
		String dbFilePath = formatter.format(DATABASE_PATH,
				context.getApplicationInfo().dataDir).toString();
		formatter.close();
		return dbFilePath;
	}

	/**
	 * Writes the asset into place only when no file exists. It first looks for an asset with
	 * exactly DATABASE_NAME. Otherwise it looks for parts named DATABASE_NAME plus a two-digit
	 * index and appends them in index order until an index is missing. With neither, nothing is
	 * written, and SQLiteOpenHelper later creates an empty database and calls onCreate.
	 */
	private void copyDatabase(Context context) throws IOException {
		String dbFilePath = getFormattedDbPath(context) + DATABASE_NAME;
		if (!checkDatabase(dbFilePath)) {
			// Lists the top-level asset names only; assets in subfolders are never found.
			String[] assetFiles = context.getAssets().list("");

			if (assetFiles == null || assetFiles.length == 0)
				return;

			// binarySearch below is only defined on a sorted array, so sorting is required for the
			// lookups to work.
			Arrays.sort(assetFiles);

			String fileName = DATABASE_NAME;
			if (Arrays.binarySearch(assetFiles, fileName) >= 0) {
				// The databases directory is made first, so the stream below has a place to write.
				// The database is not opened here: the asset becomes the file that the helper
				// opens later, and onUpgrade, which calls this while the database is open, does
				// not open it again.
				new File(dbFilePath).getParentFile().mkdirs();
				OutputStream dbOS = new FileOutputStream(dbFilePath);
				int readSize = 0;
				byte[] buffer = new byte[1024];
				InputStream is = context.getAssets().open(fileName);
				// read returns -1 at the end of the asset, which ends the loop; each chunk holds
				// at most 1024 bytes.
				while ((readSize = is.read(buffer)) > 0) {
					dbOS.write(buffer, 0, readSize);
				}
				is.close();
				dbOS.flush();
				dbOS.close();
			} else {
				// the database may be split into numbered asset parts
				int i = 0;
				// With %02d, index 0 gives the suffix "00" and index 7 gives "07"; from 100 on the
				// suffix has three digits.
				fileName = String.format("%s%02d", DATABASE_NAME, i);

				if (Arrays.binarySearch(assetFiles, fileName) >= 0) {
					new File(dbFilePath).getParentFile().mkdirs();
					OutputStream dbOS = new FileOutputStream(dbFilePath);
					int readSize = 0;
					byte[] buffer = new byte[1024];
					// A do-while fits here because part 00 is already known to exist; each
					// following index is checked only after the current part has been written.
					do {

						InputStream is = context.getAssets().open(fileName);
						while ((readSize = is.read(buffer)) > 0) {
							dbOS.write(buffer, 0, readSize);
						}
						is.close();
						// The index moves on before the next name is built, so the loop condition
						// tests the part that comes after the one just copied.
						i++;
						dbOS.flush();
						fileName = String.format("%s%02d", DATABASE_NAME, i);
					} while (Arrays.binarySearch(assetFiles, fileName) >= 0);

					dbOS.close();

				}
			}
		}
	}

	/**
	 * Only checks that the file exists. A copy that fails partway is deleted by the callers of
	 * copyDatabase, so it is copied again next time.
	 */
	private boolean checkDatabase(String dbPath) {

		boolean checkdb = false;

		try {
			File dbfile = new File(dbPath);
			checkdb = dbfile.exists();
		} catch (SQLiteException e) {
			System.out.println("Database doesn't exist");
		}

		return checkdb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table gets an autoincrement _id plus one TEXT column per enum constant, named by
		// appending the constant. For constants A and B this gives "CREATE TABLE IF NOT EXISTS
		// Products (_id INTEGER PRIMARY KEY AUTOINCREMENT, A TEXT, B TEXT);". IF NOT EXISTS leaves
		// tables that came with a copied asset untouched. The queries below address columns by
		// name(), so these names have to match those.
		final ProductKey[] columnNames = ProductKey.values();
		StringBuffer sql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NAME_PRODUCTS).append(" (").append(COLUMN_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

		for (int i = 0; i < columnNames.length; ++i) {
			sql.append(", ").append(columnNames[i]).append(" TEXT");
		}

		sql.append(");");
		db.execSQL(sql.toString());

		final AvailabilityKey[] columnNames2 = AvailabilityKey.values();
		sql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NAME_AVAILABILITY).append(" (").append(COLUMN_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

		for (int i = 0; i < columnNames2.length; ++i) {
			sql.append(", ").append(columnNames2[i]).append(" TEXT");
		}

		sql.append(");");
		db.execSQL(sql.toString());

		final GradelineTypeKey[] columnNames3 = GradelineTypeKey.values();
		sql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NAME_GRADELINES).append(" (").append(COLUMN_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

		for (int i = 0; i < columnNames3.length; ++i) {
			sql.append(", ").append(columnNames3[i]).append(" TEXT");
		}

		sql.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stores -1 under the last-products-update preference, using commit so the write is done
		// before the tables are dropped.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(_context);
		prefs.edit()
				.putLong(_context.getString(R.string.pref_last_products_update),
						-1).commit();

		// The three tables are dropped in the open connection. The file on disk is then deleted
		// and copied again from assets.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRODUCTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AVAILABILITY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GRADELINES);
		try {
			deleteDatabase();
			copyDatabase(_context);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy leaves a partial file, which is deleted so that the next construction
			// copies the asset again.
			deleteDatabase();
		}
		// Called last so that the connection has all three tables again after the drops above.
		onCreate(db);		
	}

	/**
	 * Removes the database file at the helper's path if it exists, and does nothing when it is
	 * absent.
	 */
	private void deleteDatabase() {

		String dbPath = "";

		try {
			dbPath = getFormattedDbPath(_context) + DATABASE_NAME;
			File dbfile = new File(dbPath);
			boolean checkdb = dbfile.exists();
			if (checkdb) {
				dbfile.delete();
			}
		} catch (SQLiteException e) {
			System.out.println("Database doesn't exist");
		}
	}

	/**
	 * Loads the non-deleted products of one brand and groups them by finish, then by color name,
	 * with product lists and summed flags filled in.
	 */
	public TreeMap<String, TreeMap<String, ColorName>> loadColorNamesByBrand(
			final String brandId) {
		final ArrayList<Product> products = getProductsByBrand(brandId);
		return sortProductsByFinishAndColorName(products, null, true);
	}

	/**
	 * Builds finish → color name → ColorName maps, both sorted by string key. Products with a null
	 * Finish are skipped. The first product seen for a color within a finish sets the initial
	 * properties. With fillColorNames false, each ColorName keeps an empty product list and no
	 * summed flags. Example: products (Smooth, White), (Smooth, White) and (Linen, White) give
	 * {Linen: {White: 1 product}, Smooth: {White: 2 products}}. Passing an existing map merges
	 * into it.
	 */
	private TreeMap<String, TreeMap<String, ColorName>> sortProductsByFinishAndColorName(
			ArrayList<Product> products,
			TreeMap<String, TreeMap<String, ColorName>> finishes,
			boolean fillColorNames) {

		if (finishes == null) {
			finishes = new TreeMap<String, TreeMap<String, ColorName>>();
		}

		for (final Product product : products) {
			final String finish = product.getValue(ProductKey.Finish);
			if (finish != null) {
				TreeMap<String, ColorName> tmColorNames = finishes.get(finish);
				if (tmColorNames == null) {
					tmColorNames = new TreeMap<String, ColorName>();
					finishes.put(finish, tmColorNames);
				}
				final String colorName = product
						.getValue(ProductKey.ColorName);
				ColorName colorNameObj = tmColorNames.get(colorName);
				if (colorNameObj == null) {
					colorNameObj = new ColorName(colorName);
					tmColorNames.put(colorName, colorNameObj);
					colorNameObj.setProducts(new ArrayList<Product>());
					setInitialColorNameProps(colorNameObj, product);
				}

				if (fillColorNames) {
					setColorNameProps(colorNameObj, product);
					colorNameObj.getProducts().add(product);
				}
			}
		}
		return finishes;
	}

	/**
	 * ORs one product's properties into the ColorName. Each flag can only turn on and is never
	 * cleared, so a flag is true if any product qualifies. The weight flags depend on the first
	 * letter of Weight: W, C, T or D. The envelope, alt-fiber and FSC flags treat only an empty
	 * string as absent, so a null value counts as present.
	 */
	private void setColorNameProps(ColorName colorNameObj, Product product) {
		final String weights = product.getValue(ProductKey.Weight);
		if (!colorNameObj.isHasWeightW() && weights != null
				&& weights.length() > 0 && weights.startsWith("W")) {
			colorNameObj.setHasWeightW(true);
		}
		if (!colorNameObj.isHasWeightC() && weights != null
				&& weights.length() > 0 && weights.startsWith("C")) {
			colorNameObj.setHasWeightC(true);
		}
		if (!colorNameObj.isHasWeightT() && weights != null
				&& weights.length() > 0 && weights.startsWith("T")) {
			colorNameObj.setHasWeightT(true);
		}
		if (!colorNameObj.isHasWeightDTC() && weights != null
				&& weights.length() > 0 && weights.startsWith("D")) {
			colorNameObj.setHasWeightDTC(true);
		}

		// Called for every product, unlike the initial properties, so every product's SubWeight
		// reaches the ColorName.
		colorNameObj.addWeight(product.getValue(ProductKey.SubWeight));

		if (!colorNameObj.isHasEnvelope()
				&& !"".equals(product.getValue(ProductKey.EnvelopeStyle))) {
			colorNameObj.setHasEnvelope(true);
		}
		if (!colorNameObj.hasAltType()
				&& !"".equals(product.getValue(ProductKey.AltFiberType))) {
			colorNameObj.setHasAltType(true);
		}
		if (!colorNameObj.hasCarbonNeutral()
				&& "1".equals(product.getValue(ProductKey.IsCarbonNeutral))) {
			colorNameObj.setCarbonNeutral(true);
		}
		if (!colorNameObj.isHasFscType()
				&& !"".equals(product.getValue(ProductKey.FSCType))) {
			colorNameObj.setHasFscType(true);
		}

		if (!colorNameObj.isHasGreenE()
				&& "1".equals(product.getValue(ProductKey.IsGreenE))) {
			colorNameObj.setHasGreenE(true);
		}
		if (!colorNameObj.isHasGreenSeal()
				&& "1".equals(product.getValue(ProductKey.IsGreenSeal))) {
			colorNameObj.setHasGreenSeal(true);
		}
		if (!colorNameObj.isHasChlorineFree()
				&& "1".equals(product.getValue(ProductKey.ChlorineFree))) {
			colorNameObj.setHasChlorineFree(true);
		}
		// Any Recycle text other than exactly "0.00", including null, sets the post-consumer flag.
		if (!colorNameObj.isHasPostConsumer()
				&& !"0.00".equals(product.getValue(ProductKey.Recycle))) {
			colorNameObj.setHasPostConsumer(true);
		}

		if (!colorNameObj.isHasDigitalAvailability()
				&& "1".equals(product.getValue(ProductKey.IsDigitalAvailability))) {
			colorNameObj.setHasDigitalAvailability(true);
		}

		if (!colorNameObj.isHasLabelAvailability()
				&& "1".equals(product.getValue(ProductKey.IsLabelAvailability))) {
			colorNameObj.setHasLabelAvailability(true);
		}
	}

	/**
	 * Sets the properties taken from one representative product: brightness, duplex, color, L
	 * value, finish, brand and fiber inclusion. A blank or non-numeric Brightness leaves
	 * brightness unset. A non-blank HexValue is used as the color; otherwise the R, G and B
	 * strings are used. Brand is looked up by id in Gradelines and is null when no row matches.
	 */
	private void setInitialColorNameProps(ColorName colorNameObj,
			Product product) {
		final String strBrightness = product.getValue(ProductKey.Brightness);
		if (strBrightness != null && strBrightness.length() > 0) {
			try {
				final int brightness = Integer.parseInt(strBrightness);
				colorNameObj.setBrightness(brightness);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		colorNameObj.setDuplex(product.getBooleanValue(ProductKey.IsDuplex));

		String hexValue = product.getValue(ProductKey.HexValue);
		if (hexValue != null && !"".equals(hexValue.trim())) {
			colorNameObj.setColor(product.getValue(ProductKey.HexValue));
		} else {
			colorNameObj.setColor(product.getValue(ProductKey.RValue),
					product.getValue(ProductKey.GValue),
					product.getValue(ProductKey.BValue));
		}
		colorNameObj.setlValue(product.getValue(ProductKey.LValue));
		colorNameObj.setFinish(product.getValue(ProductKey.Finish));
		colorNameObj.setBrand(getGradelineType(null,
				product.getValue(ProductKey.Brand)));
		colorNameObj.setFiberInclusion(product
				.getValue(ProductKey.FiberInclusion));
	}

	/**
	 * A null brand returns an empty list without querying.
	 */
	private ArrayList<Product> getProductsByBrand(String brandid) {

		final ArrayList<Product> products = new ArrayList<Product>();
		if (brandid != null) {
			final SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
					null,
					ProductKey.Brand.name() + "=?  AND "
							+ ProductKey.IsDeleted.name() + "=0",
					new String[] { brandid }, null, null, null);

			if (cursor != null) {

				// On an empty cursor, moveToFirst leaves the cursor after the last row, so the
				// loop body never runs.
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false) {
					Product product = new Product();
					product.load(cursor);
					products.add(product);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return products;
	}

	/**
	 * Returns the distinct envelope sizes of one envelope type among non-deleted products, in
	 * ascending order.
	 */
	public ArrayList<String> getEnvelopeSizes(EnvelopeType envType) {
		ArrayList<String> envelopeSizes = new ArrayList<String>();

		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(true, TABLE_NAME_PRODUCTS,
				new String[] { ProductKey.EnvelopeSize.name() },
				ProductKey.EnvelopeType.name() + "=? AND "
						+ ProductKey.IsDeleted.name() + "=0",
				new String[] { envType.getName() }, null, null,
				ProductKey.EnvelopeSize.name() + " ASC", null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String size = cursor.getString(0);
				envelopeSizes.add(size);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return envelopeSizes;
	}

	/**
	 * Returns the distinct Weight categories of all non-deleted products, in ascending order.
	 */
	public ArrayList<String> getWeightCategories() {
		ArrayList<String> weightCategories = new ArrayList<String>();

		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(true, TABLE_NAME_PRODUCTS,
				new String[] { ProductKey.Weight.name() },
				ProductKey.IsDeleted.name() + "=0",
				null,
				null, null, ProductKey.Weight.name() + " ASC", null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String weight = cursor.getString(0);
				weightCategories.add(weight);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return weightCategories;
	}

	/**
	 * Returns the distinct SubWeight values of one Weight category, or of all categories when the
	 * argument is null, in ascending order.
	 */
	public ArrayList<String> getWeights(String categoty) {
		ArrayList<String> weights = new ArrayList<String>();

		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(true, TABLE_NAME_PRODUCTS,
				new String[] { ProductKey.SubWeight.name() },
				categoty != null ? ProductKey.Weight.name() + "=?  AND " + ProductKey.IsDeleted.name() + "=0"
						: ProductKey.IsDeleted.name() + "=0",
				categoty != null ? new String[] { categoty } : null, null, null, ProductKey.SubWeight.name() + " ASC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String weight = cursor.getString(0);
				weights.add(weight);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return weights;
	}

	/**
	 * LIKE '%digital' matches finishes that end in "digital"; SQLite's LIKE ignores ASCII case by
	 * default, so "Smooth Digital" is returned when digital is true and left out when it is false.
	 */
	public ArrayList<String> getFinishes(boolean digital) {
		final ArrayList<String> finishes = new ArrayList<String>();

		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(true, TABLE_NAME_PRODUCTS,
				new String[] { ProductKey.Finish.name() }, ProductKey.Finish.name() + (digital ? " LIKE " : " NOT LIKE ")
						+ "'%digital' AND " + ProductKey.IsDeleted.name() + "=0",
				null, null,
				null, ProductKey.Finish.name() + " ASC", null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String finish = cursor.getString(0);
				finishes.add(finish);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return finishes;
	}

	/**
	 * Because fillColorNames is false, the ColorNames carry only initial properties and empty
	 * product lists. The products arrive ordered by Brand, so the product with the lowest Brand
	 * value supplies each color's initial properties.
	 */
	public TreeMap<String, TreeMap<String, ColorName>> loadEnvelopesColorNamesAll(
			final EnvelopeType envType, final String envelopeSize) {
		final ArrayList<Product> products = getEnvelopesBySizeType(envType,
				envelopeSize);
		return sortProductsByFinishAndColorName(products, null, false);
	}

	private ArrayList<Product> getEnvelopesBySizeType(EnvelopeType envType,
			String envelopeSize) {
		final ArrayList<Product> products = new ArrayList<Product>();

		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_PRODUCTS, null,
				ProductKey.EnvelopeType.name() + "=? AND " + ProductKey.EnvelopeSize.name() + "=? AND "
						+ ProductKey.IsDeleted.name() + "=0",
				new String[] { envType.getName(), envelopeSize }, null, null,
				ProductKey.Brand.name());

		if (cursor != null) {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				Product product = new Product();
				product.load(cursor);
				products.add(product);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return products;
	}

	/**
	 * Joins one "=?" test per column with AND and adds the IsDeleted test. For columns ColorName,
	 * Brand and Finish the selection is "ColorName=? AND Brand=? AND Finish=? AND IsDeleted=0".
	 * columnValues binds to the placeholders by position, so it needs one value per column, in the
	 * same order.
	 */
	private ArrayList<Product> getProductsByNamesValuesAnd(String[] columnNames,
			String[] columnValues, String sortBy) {
		final ArrayList<Product> products = new ArrayList<Product>();

		String selection = null;
		if (columnNames != null) {
			StringBuffer sbSelection = new StringBuffer();
			for (int i = 0; i < columnNames.length; ++i) {
				if (i > 0) {
					sbSelection.append(" AND ");
				}
				sbSelection.append(columnNames[i]).append("=?");
			}
			selection = sbSelection.toString();
		}
		final SQLiteDatabase db = getReadableDatabase();

		if (selection != null && selection.length() > 0) {
			selection += " AND ";
		}
		selection += ProductKey.IsDeleted.name() + "=0";

		Cursor cursor = db.query(TABLE_NAME_PRODUCTS, null, selection,
				columnValues, null, null, sortBy);

		int j = 0;
		if (cursor != null) {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				++j;
				Product product = new Product();
				product.load(cursor);
				products.add(product);
				cursor.moveToNext();

				// j is incremented before this test, so a collection is requested after every 31
				// rows, and the count then starts over.
				if (j > 30) {
					j = 0;
					System.gc();
				}
			}
			cursor.close();
		}
		return products;
	}

	/**
	 * Groups non-deleted products of one color family by finish and color name, filling in product
	 * lists and flags.
	 */
	public TreeMap<String, TreeMap<String, ColorName>> loadColorNamesByColorFamily(
			final ColorFamilyType colorFamilyType) {
		final ArrayList<Product> products = getProductsByNamesValuesAnd(
				new String[] { ProductKey.ColorFamily.name() },
				new String[] { colorFamilyType.getName() }, null);

		return sortProductsByFinishAndColorName(products, null, true);
	}

	/**
	 * Groups products by brand display name and then by color name, filling in flags and product
	 * lists. The display name has its HTML markup removed, so "A&amp;B" becomes "A&B", and brands
	 * whose display names match share one group. A product with a null Brand is skipped. So is one
	 * whose Brand has no Gradelines row: getGradelineType returns null, getDisplayName then
	 * throws, and the catch below logs the skip.
	 */
	private TreeMap<String, TreeMap<String, ColorName>> sortProductsByBrandAndColorName(
			final ArrayList<Product> products,
			TreeMap<String, TreeMap<String, ColorName>> brands) {

		if (brands == null) {
			brands = new TreeMap<String, TreeMap<String, ColorName>>();
		}

		for (final Product product : products) {
			final String brand = product.getValue(ProductKey.Brand);
			if (brand != null) {

				try {
					final GradelineType gradeline = getGradelineType(null, brand);
					final String brandName = Html.fromHtml(
							gradeline.getDisplayName()).toString();
					TreeMap<String, ColorName> tmColorNames = brands
							.get(brandName);
					if (tmColorNames == null) {
						tmColorNames = new TreeMap<String, ColorName>();
						brands.put(brandName, tmColorNames);
					}
					final String colorName = product
							.getValue(ProductKey.ColorName);
					ColorName colorNameObj = tmColorNames.get(colorName);
					if (colorNameObj == null) {
						colorNameObj = new ColorName(colorName);
						tmColorNames.put(colorName, colorNameObj);
						colorNameObj.setProducts(new ArrayList<Product>());
						setInitialColorNameProps(colorNameObj, product);
					}

					setColorNameProps(colorNameObj, product);
					colorNameObj.getProducts().add(product);
				} catch (Exception e) {
					Logger.debug("Unable to find gradeline type, skipping.");
				}
			}
		}
		return brands;
	}

	/**
	 * Groups products by color name, then brand, then finish, one ColorName per triple. It then
	 * flattens each color's entries into a list ordered by brand and then finish. Example: White
	 * made by brands A and B, with A in two finishes, gives White → [A/finish1, A/finish2,
	 * B/finish]. A null brand, finish or color name makes TreeMap.get throw a
	 * NullPointerException, because natural ordering does not accept null keys.
	 */
	private TreeMap<String, ArrayList<ColorName>> sortProductsColorNames(
			final ArrayList<Product> products,
			TreeMap<String, ArrayList<ColorName>> results) {
		final TreeMap<String, TreeMap<String, TreeMap<String, ColorName>>> tmColorNames = new TreeMap<String, TreeMap<String, TreeMap<String, ColorName>>>();
		for (Product product : products) {
			final String brand = product.getValue(ProductKey.Brand);
			final String finish = product.getValue(ProductKey.Finish);
			final String colorName = product.getValue(ProductKey.ColorName);
			TreeMap<String, TreeMap<String, ColorName>> brands = tmColorNames
					.get(colorName);
			if (brands == null) {
				brands = new TreeMap<String, TreeMap<String, ColorName>>();
				tmColorNames.put(colorName, brands);
			}
			TreeMap<String, ColorName> finishes = brands.get(brand);
			if (finishes == null) {
				finishes = new TreeMap<String, ColorName>();
				brands.put(brand, finishes);
			}
			ColorName colorNameObj = finishes.get(finish);
			if (colorNameObj == null) {
				colorNameObj = new ColorName(colorName);
				finishes.put(finish, colorNameObj);
				colorNameObj.setProducts(new ArrayList<Product>());
				setInitialColorNameProps(colorNameObj, product);
			}
			setColorNameProps(colorNameObj, product);
			colorNameObj.getProducts().add(product);
		}

		if (results == null) {
			results = new TreeMap<String, ArrayList<ColorName>>();
		}
		Iterator<String> colorNames = tmColorNames.keySet().iterator();
		while (colorNames.hasNext()) {
			final String colNameTxt = colorNames.next();
			final ArrayList<ColorName> alColorNames = new ArrayList<ColorName>();
			results.put(colNameTxt, alColorNames);
			final TreeMap<String, TreeMap<String, ColorName>> brands = tmColorNames
					.get(colNameTxt);
			final Iterator<String> itBrands = brands.keySet().iterator();
			while (itBrands.hasNext()) {
				final String brand = itBrands.next();
				TreeMap<String, ColorName> finishes = brands.get(brand);
				Iterator<String> itFinishes = finishes.keySet().iterator();
				while (itFinishes.hasNext()) {
					final String finish = itFinishes.next();
					final ColorName colorName = finishes.get(finish);
					alColorNames.add(colorName);
				}
			}
		}
		System.gc();
		return results;
	}

	/**
	 * Applies filter conditions. If results isn't null, will place results
	 * there.
	 * 
	 * @param filter
	 * @param results
	 * @return number of products found.
	 */
	public int applyFilter(Filter filter,
			TreeMap<String, TreeMap<String, ColorName>> results) {

		// Each Filter part adds one parenthesized OR group, and the groups are joined with AND.
		// Gradelines g1 and g2 with color family f give "(Brand=? OR Brand=?) AND (ColorFamily=?)"
		// with arguments [g1, g2, f]. Every helper appends its text and its arguments in the same
		// step, which keeps the placeholders and the values lined up.
		int foundProducts = 0;

		ArrayList<String> args = new ArrayList<String>();
		StringBuffer sbSelection = new StringBuffer();
		// gradelines
		ArrayList<GradelineType> gradelineTypes = filter.getGradelines();
		if (gradelineTypes != null && gradelineTypes.size() > 0) {
			sbSelection.append('(');
			for (int i = 0; i < gradelineTypes.size(); i++) {
				final GradelineType gradelineType = gradelineTypes.get(i);
				if (i > 0) {
					sbSelection.append(" OR ");
				}
				sbSelection.append(ProductKey.Brand.name() + "=?");
				args.add(gradelineType.getName());
			}
			sbSelection.append(')');
		}

		/* Color Families */
		ArrayList<ColorFamilyType> colorFamilies = filter.getColorFamilies();
		if (colorFamilies != null && colorFamilies.size() > 0) {
			if (sbSelection.length() > 0) {
				sbSelection.append(" AND ");
			}
			sbSelection.append('(');
			for (int i = 0; i < colorFamilies.size(); i++) {
				final ColorFamilyType colorFamilyType = colorFamilies.get(i);
				if (i > 0) {
					sbSelection.append(" OR ");
				}
				sbSelection.append(ProductKey.ColorFamily.name() + "=?");
				args.add(colorFamilyType.getName());
			}
			sbSelection.append(')');
		}

		/* Paper sizes */
		initFilterSelection(sbSelection, args, ProductKey.SheetSize.name(),
				filter.getPaperSizes());

		/* Envelope sizes */
		initFilterSelection(sbSelection, args, ProductKey.EnvelopeSize.name(),
				filter.getEnvelopeSizes());

		/* Weight */
		initFilterSelectionWeights(sbSelection, args, filter.getWeights());

		/* Finishes and digital finishes: a product has one Finish, so they make one OR group */
		ArrayList<String> finishes = new ArrayList<String>(filter.getFinishes());
		// Both finish lists are used without a null check, so Filter has to return non-null lists
		// here.
		finishes.addAll(filter.getDigitalFinishes());
		initFilterSelection(sbSelection, args, ProductKey.Finish.name(),
				finishes);

		/* Environmental Specs */
		initFilterSelectionEnvSpec(sbSelection, args, filter.getEnvSpec());

		final String[] argsArray = args.toArray(new String[args.size()]);

		// An empty filter returns 0 without running a query and leaves results untouched.
		if (sbSelection.length() == 0) {
			foundProducts = 0;
		} else if (results != null) {
			final ArrayList<Product> products = getProductsByColumnsAndSelection(
					sbSelection.toString(), argsArray);
			sortProductsByBrandAndColorName(products, results);
			foundProducts = products.size();
		} else {
			foundProducts = getNumProductsByColumnsAndSelection(
					sbSelection.toString(), argsArray);
		}

		return foundProducts;
	}

	/* Weights */
	private void initFilterSelectionWeights(StringBuffer sbSelectionAll,
			ArrayList<String> args, HashMap<String, ArrayList<String>> weights) {

		final StringBuffer sbSelection = new StringBuffer();

		int j = 0;
		if (weights != null && weights.size() > 0) {
			boolean hasValues = false;
			if (sbSelectionAll.length() > 0) {
				sbSelection.append(" AND ");
			}
			sbSelection.append('(');
			final Set<String> keys = weights.keySet();
			final Iterator<String> iterator = keys.iterator();
			while (iterator.hasNext()) {
				final String category = iterator.next();
				final ArrayList<String> subWeights = weights.get(category);
				// Only a category with sub-weights makes a group, so an empty one adds no OR.
				if (subWeights.size() > 0 && j++ > 0) {
					sbSelection.append(" OR ");
				}
				for (int i = 0; i < subWeights.size(); i++) {
					if (!hasValues) {
						hasValues = true;
					}
					final String subWeight = subWeights.get(i);

					if (i == 0) {
						sbSelection.append("(" + ProductKey.Weight.name()
								+ " =? AND (");
						args.add(category);
					}
					if (i > 0) {
						sbSelection.append(" OR ");
					}
					sbSelection.append(ProductKey.SubWeight.name() + "=?");
					args.add(subWeight);
				}
				if (subWeights.size() > 0) {
					sbSelection.append("))");
				}
			}
			// The local buffer holds the opening parenthesis, so the closing one is added only
			// together with it.
			if (hasValues) {
				sbSelectionAll.append(sbSelection);
				sbSelectionAll.append(')');
			}
		}
	}

	/**
	 * Runs a caller-built selection, with the IsDeleted test added, and loads every matching row
	 * as a Product.
	 */
	private ArrayList<Product> getProductsByColumnsAndSelection(
			String selection, String[] columnValues) {
		final ArrayList<Product> products = new ArrayList<Product>();

		final SQLiteDatabase db = getReadableDatabase();

		if (selection != null && selection.length() > 0) {
			selection += " AND ";
		}
		selection += ProductKey.IsDeleted.name() + "=0";

		Cursor cursor = db
				.query(TABLE_NAME_PRODUCTS, null, selection, columnValues, null,
						null, null);

		System.gc();
		if (cursor != null) {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				Product product = new Product();
				product.load(cursor);
				products.add(product);
				cursor.moveToNext();
			}
			cursor.close();
		}
		System.gc();
		return products;
	}

	/**
	 * Runs the same selection as getProductsByColumnsAndSelection but only counts the rows with
	 * getCount, without building any Product.
	 */
	private int getNumProductsByColumnsAndSelection(String selection,
			String[] columnValues) {
		int numResults = 0;

		final SQLiteDatabase db = getReadableDatabase();

		if (selection != null && selection.length() > 0) {
			selection += " AND ";
		}
		selection += ProductKey.IsDeleted.name() + "=0";
		Cursor cursor = db
				.query(TABLE_NAME_PRODUCTS, null, selection, columnValues, null,
						null, null);
		System.gc();
		if (cursor != null) {
			numResults = cursor.getCount();
			cursor.close();
		}

		System.gc();

		return numResults;
	}

	/* Environmental Specs */
	private void initFilterSelectionEnvSpec(StringBuffer sbSelection,
			ArrayList<String> args, ArrayList<EnvironmentSpec> envSpecs) {
		if (envSpecs != null && envSpecs.size() > 0) {
			if (sbSelection.length() > 0) {
				sbSelection.append(" AND ");
			}
			sbSelection.append('(');
			for (int i = 0; i < envSpecs.size(); i++) {
				final EnvironmentSpec environmentSpec = envSpecs.get(i);
				if (i > 0) {
					sbSelection.append(" OR ");
				}
				sbSelection.append(environmentSpec.getProductPropName() + "!=?");
				args.add(envSpecs.get(i).getPropNegativeValue());
			}
			sbSelection.append(')');
		}
	}

	/**
	 * Adds "(name=? OR name=? ...)" with one argument per option, and AND in front when earlier
	 * groups exist; a null or empty list adds nothing.
	 */
	private void initFilterSelection(StringBuffer sbSelection,
			ArrayList<String> args, String name, ArrayList<String> options) {
		if (options != null && options.size() > 0) {
			if (sbSelection.length() > 0) {
				sbSelection.append(" AND ");
			}
			sbSelection.append('(');
			for (int i = 0; i < options.size(); i++) {
				if (i > 0) {
					sbSelection.append(" OR ");
				}
				sbSelection.append(name + "=?");
				args.add(options.get(i));
			}
			sbSelection.append(')');
		}
	}

	/**
	 * With a saved order, the preference holds tab-separated gradeline ids. Each id is trimmed,
	 * blank ones are skipped, and ids with no row are dropped. For "a\tb\t\tc" it looks up a, b
	 * and c in that order. split with limit 0 also drops empty strings at the end. Without a saved
	 * order, every row is returned in the order the table yields it.
	 */
	public List<GradelineType> getGradelineTypes(final Context context) {
		final ArrayList<GradelineType> gradelineTypes = new ArrayList<GradelineType>();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		final String txtGradeLineNames = prefs.getString(
				context.getString(R.string.pref_brands_order), null);
		if (txtGradeLineNames == null) {
			// no saved order, load them all
			final SQLiteDatabase db = getReadableDatabase();
			String q = "SELECT *  FROM " + DatabaseHelper.TABLE_NAME_GRADELINES;
			final Cursor cursor = db.rawQuery(q, null);
			while (cursor.moveToNext()) {
				final GradelineType gradeline = new GradelineType();
				gradeline.load(cursor);
				gradelineTypes.add(gradeline);
			}
			cursor.close();

		} else {
			final String[] gradeLineNames = txtGradeLineNames.split("\t", 0);

			for (String name : gradeLineNames) {
				name = name.trim();
				if (!"".equals(name)) {
					final GradelineType gradeline = getGradelineType(context,
							name);
					if (gradeline != null) {
						gradelineTypes.add(gradeline);
					}
				}
			}
		}

		return gradelineTypes;
	}

	/**
	 * Returns the first Gradelines row whose Id equals id, or null when there is none.
	 */
	public GradelineType getGradelineType(Context context, String id) {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(
				DatabaseHelper.TABLE_NAME_GRADELINES,
				null,
				GradelineTypeKey.Id.name() + "=?",
				new String[] { id }, null, null, null, null);

		GradelineType gradeline = null;
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				gradeline = new GradelineType();
				gradeline.load(cursor);
			}
			cursor.close();
		}
		return gradeline;
	}

	/**
	 * Returns the first product with this SKU, or null. There is no IsDeleted test, so deleted
	 * products are found too.
	 */
	public Product getProductBySku(String sku) {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(
				DatabaseHelper.TABLE_NAME_PRODUCTS,
				null,
				ProductKey.SKU.name() + "=?",
				new String[] { sku }, null, null, null, null);
		Product product = null;

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				product = new Product();
				product.load(cursor);
			}
			cursor.close();
		}
		return product;
	}

	/**
	 * Lists the SKU of every row, including deleted ones, in the order the table yields them.
	 */
	public ArrayList<String> getAllProductsSkus() {
		final SQLiteDatabase db = getReadableDatabase();
		String q = "SELECT *  FROM " + DatabaseHelper.TABLE_NAME_PRODUCTS;
		final Cursor cursor = db.rawQuery(q, null);
		final ArrayList<String> skus = new ArrayList<String>();

		while (cursor.moveToNext()) {
			skus.add(cursor.getString(cursor.getColumnIndex(ProductKey.SKU.name())));
		}
		cursor.close();
		return skus;
	}

	/**
	 * Copies the database file into the app's external files directory, overwriting an earlier
	 * copy; failures are only printed.
	 */
	public static void copyDb(Context context) {
		String dbFilePath = getFormattedDbPath(context);

		copyFile(dbFilePath, DATABASE_NAME, context.getExternalFilesDir(null)
				.getPath() + "/");
	}

	/**
	 * The directory and file names are joined by plain concatenation, so inPath and outPath have
	 * to end with a slash.
	 */
	static void copyFile(String inPath, String inFile, String outPath) {

		InputStream in;
		OutputStream out;
		try {

			File destination = new File(outPath);
			if (!destination.exists()) {
				destination.mkdirs();
			}

			in = new FileInputStream(inPath + inFile);
			out = new FileOutputStream(outPath + inFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			// write the output file
			out.flush();
			out.close();

		} catch (FileNotFoundException fnfe1) {
			fnfe1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first availability row for the SKU, or null when the SKU has none.
	 */
	public Availability getAvailability(String sku) {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.query(TABLE_NAME_AVAILABILITY, null,
				AvailabilityKey.SKU.name() + "=?",
				new String[] { sku }, null, null, null, null);
		Availability availability = null;

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				availability = new Availability();
				availability.load(cursor);
			}
			cursor.close();
		}
		return availability;
	}

	/**
	 * Makes one ColorName per favorite, in the collection's iteration order, from its non-deleted
	 * products that match color name, brand and finish. When nothing matches, the ColorName still
	 * appears, with only its name and an empty list. Otherwise the first product sets the initial
	 * properties and every product adds to the flags.
	 */
	public ArrayList<ColorName> loadColorNamesByFavorite(
			Collection<FavoriteColor> favourites) {
		final ArrayList<ColorName> colorNames = new ArrayList<ColorName>();
		final Iterator<FavoriteColor> iterator = favourites.iterator();
		while (iterator.hasNext()) {
			final FavoriteColor favoriteColor = iterator.next();
			final ArrayList<Product> products = getProductsByNamesValuesAnd(
					new String[] { ProductKey.ColorName.name(),
							ProductKey.Brand.name(), ProductKey.Finish.name() },
					new String[] { favoriteColor.getColorName(),
							favoriteColor.getBrand(), favoriteColor.getFinish() },
					null);
			final ColorName colorNameObj = new ColorName(
					favoriteColor.getColorName());
			if (products.size() > 0) {
				setInitialColorNameProps(colorNameObj, products.get(0));
				for (Product product : products) {
					setColorNameProps(colorNameObj, product);
				}
			}
			colorNameObj.setProducts(products);
			colorNames.add(colorNameObj);
		}
		return colorNames;
	}

	/**
	 * colorName.getBrand() must not be null. Only the product list is replaced; the flags already
	 * on colorName are not recalculated.
	 */
	public void loadColorNameProducts(ColorName colorName) {
		final ArrayList<Product> products = getProductsByNamesValuesAnd(
				new String[] { ProductKey.ColorName.name(),
						ProductKey.Brand.name(), ProductKey.Finish.name() },
				new String[] { colorName.getName(), colorName.getBrand().getName(),
						colorName.getFinish() }, null);

		colorName.setProducts(products);
	}
}
