public class IntPairs {
	public int[] firstValues;
	public int[] secondValues;

	public IntPairs() {
		firstValues = new int[10];
		secondValues = new int[10];
		// New int arrays are already zero; this loop only restates that.
		for (int i = 0; i < 10; i++) {
			firstValues[i] = 0;
			secondValues[i] = 0;
		}
	}
}
