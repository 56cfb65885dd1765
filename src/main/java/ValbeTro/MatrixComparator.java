/*
 * Orders matrix cells by their value and returns the K highest or lowest positions as Points, with
 * x as the row index and y as the column index.
 */
package ValbeTro;

import java.awt.Point;
import java.util.Arrays;
import java.util.Comparator;

public class MatrixComparator implements Comparator<Point> {
	double[][] imgFT;
	public boolean desc;

	public MatrixComparator(double[][] imgFT) {
		this.imgFT = imgFT;
		this.desc = true;
	}
	public MatrixComparator(double[][] imgFT, boolean descending) {
		this.imgFT = imgFT;
		this.desc = descending;
	}

	public int compare(Point a, Point b) {
		double A = imgFT[a.x][a.y];
		double B = imgFT[b.x][b.y];
		if (A==B)
			return 0;
		boolean gt = A>B;
		// XOR with desc flips the order: when descending, a larger value gives -1 and so sorts
		// first.
		gt ^= desc;
		
		return (gt) ? 1 : -1;
	}

	public static Point[] GetSortedPoints(double[][] arr, int K, boolean desc) {
		if (arr==null)
			return null;
		int n = arr.length;
		// The column count comes from row 0, so all rows are taken to share that length.
		int m = arr[0].length;
		// Asking for more points than there are cells returns null.
		if (n * m < K)
			return null;
		Point[] sigs = new Point[K];
		// Generate set of points to be sorted
		Point[] points = new Point[n * m];
		{
			int pti =0;
			for (int x = 0; x < n; x++) {
				for (int y = 0; y < m; y++) {
					points[pti++] = new Point(x, y);
				}
			}
		}

		// Sort all points by their matrix value
		Comparator<Point> c = new MatrixComparator(arr, desc);
		Arrays.sort(points, c);
		if (K==n * m)
			return points;

		// Take top K points
		for (int i = 0; i < K; i++)
			sigs[i] = points[i];
		return sigs;
	}
}
