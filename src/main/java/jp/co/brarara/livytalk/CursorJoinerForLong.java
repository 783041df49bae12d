package jp.co.brarara.livytalk;

import android.database.Cursor;

import java.util.Iterator;

/** Joins two cursors by iterating over them in order, given an equality field.
 * This works on cursors which are sorted in descending order of the compared
 * long columns and contain those columns. Both cursors are moved to their
 * first row when the joiner is created.
 *
 * The rows returned from an iteration are a {@link Result}.
 * Calling {@link Iterator#remove()} on a CursorJoinerForLong throws an UnsupportedOperationException. */
public final class CursorJoinerForLong implements Iterator<CursorJoinerForLong.Result>, Iterable<CursorJoinerForLong.Result> {
	/** This class is used to indicate the result of compare of the row pointed to
	 * by the left cursor with that pointed to by the right cursor.
	 * BOTH means the rows are the same and they are both pointing to rows. RIGHT
	 * means the row pointed to by the right cursor is larger and LEFT means the row
	 * pointed to by the left cursor is larger.
	 */
	public enum Result { RIGHT, LEFT, BOTH };

	private Result mCompareResult;
	/**
	 * When true, the rows in the last result are still current, and the next call to next()
	 * advances them first.
	 */
	private boolean mCompareResultIsValid;

	private Cursor mCursorRight;
	private Cursor mCursorLeft;

	private int[] mColumnsLeft;
	private int[] mColumnsRight;

	private long[] mValues;

	/**
	 * A CursorJoinerForLong takes two cursors and allows you to iterate over them in an ordered
	 * fashion, returning a Result for each unique item.
	 *
	 * @param cursorLeft The left Cursor.
	 * @param columnNamesLeft The column names of the columns used for comparison.
	 * @param cursorRight The second Cursor.
	 * @param columnNamesRight The column names of the columns used for comparison.
	 */
	public CursorJoinerForLong(Cursor cursorLeft, String[] columnNamesLeft,
			Cursor cursorRight, String[] columnNamesRight) {
		if (columnNamesLeft.length != columnNamesRight.length) {
			throw new IllegalArgumentException("you must have the same number of columns "
				+ "on the left and right, " + columnNamesLeft.length + " != " + columnNamesRight.length);
		}

		this.mCursorLeft = cursorLeft;
		this.mCursorRight = cursorRight;
		mCursorLeft.moveToFirst();
		mCursorRight.moveToFirst();
		// Starts false so that the first next() compares the first rows instead of moving past
		// them.
		mCompareResultIsValid = false;
		mColumnsLeft = buildColumnIndiciesArray(cursorLeft, columnNamesLeft);
		mColumnsRight = buildColumnIndiciesArray(cursorRight, columnNamesRight);
		// Each compared column takes two slots, left value at the even index and right value at
		// the odd one, in the order compareLongs expects.
		mValues = new long[mColumnsLeft.length * 2];
	}

	private int[] buildColumnIndiciesArray(Cursor cursor, String[] columnNames) {
		int[] columns = new int[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			columns[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
		}
		return columns;
	}

	public boolean hasNext() {
		if (!mCompareResultIsValid) {
			// Before any result there is more to read if either cursor still has a row. An empty
			// cursor counts as already after last.
			return !mCursorLeft.isAfterLast() || !mCursorRight.isAfterLast();
		}

		// The side or sides named in the last result will be advanced, so for them only isLast
		// matters. The other side keeps its current row.
		switch (mCompareResult) {
		case BOTH:
			return !mCursorLeft.isLast() || !mCursorRight.isLast();
		case LEFT:
			return !mCursorLeft.isLast() || !mCursorRight.isAfterLast();
		case RIGHT:
			return !mCursorLeft.isAfterLast() || !mCursorRight.isLast();
		}
		throw new IllegalStateException("bad value for mCompareResult, " + mCompareResult);
	}

	public Result next() {
		if (!hasNext()) {
			throw new IllegalStateException("you must only call next() when hasNext() is true");
		}
		// Advancing here, not at the end of next(), keeps the reported rows current while the
		// caller reads them.
		incrementCursors();

		boolean validLeft = !mCursorLeft.isAfterLast();
		boolean validRight = !mCursorRight.isAfterLast();

		if (validLeft && validRight) {
			populateValues(mValues, mCursorLeft, mColumnsLeft, 0);
			populateValues(mValues, mCursorRight, mColumnsRight, 1);
			switch (compareLongs(mValues)) {
			case -1:
				mCompareResult = Result.LEFT;
				break;
			case 1:
				mCompareResult = Result.RIGHT;
				break;
			case 0:
				mCompareResult = Result.BOTH;
				break;
			}
		} else if (validLeft) {
			// Once one cursor is exhausted, each remaining row of the other is reported on its
			// own.
			mCompareResult = Result.LEFT;
		} else {
			mCompareResult = Result.RIGHT;
		}
		mCompareResultIsValid = true;
		return mCompareResult;
	}

	public void remove() {
		throw new UnsupportedOperationException("not implemented");
	}

	private static void populateValues(long[] dest, Cursor cursor, int[] columns, int offset) {
		for (int i = 0; i < columns.length; i++) {
			dest[i * 2 + offset] = cursor.getLong(columns[i]);
		}
	}

	private void incrementCursors() {
		if (mCompareResultIsValid) {
			switch (mCompareResult) {
			case LEFT:
				mCursorLeft.moveToNext();
				break;
			case RIGHT:
				mCursorRight.moveToNext();
				break;
			case BOTH:
				mCursorLeft.moveToNext();
				mCursorRight.moveToNext();
				break;
			}
			mCompareResultIsValid = false;
		}
	}

	/** Compares a list of longs by interleaved (left, right) pairs.
	 * Returns -1 if the left value is larger, 1 if the right value is larger,
	 * and 0 if all pairs are equal.
	 */
	private static int compareLongs(long... longs) {
		if (longs.length % 2 != 0) {
			throw new IllegalArgumentException("you must specify an even number of values");
		}
		for (int i = 0; i < longs.length; i += 2) {
			// For example, left 5 and right 3 give diff 2 and return -1 (LEFT). The first unequal
			// pair decides, and later columns are not read.
			long diff = longs[i] - longs[i + 1];
			if (diff > 0) return -1;
			if (diff < 0) return 1;
		}
		return 0;
	}

	/** This allows you to use a CursorJoinerForLong in a loop:
	 *   for (CursorJoinerForLong.Result result : joiner) {}
	 */
	public Iterator<Result> iterator() {
		// Returns this same object, so one joiner can be looped over only once.
		return this;
	}

}
