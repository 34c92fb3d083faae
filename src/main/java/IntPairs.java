/**
 * Holds two parallel int arrays, each fixed at ten entries.
 */
public class IntPairs {
	public int[] firstValues;
	public int[] secondValues;

	public IntPairs() {
		firstValues = new int[10];
		secondValues = new int[10];
	}
}
