package com.cylaro.mod.casino.station;

/**
 * One placed station: where its model's origin cell is in the world, and how far
 * the model has been turned.
 *
 * <p>
 * Converts cells and points between the model's own coordinates and the world's.
 *
 * @param x the world block of the model's origin cell
 * @param y the world block of the model's origin cell
 * @param z the world block of the model's origin cell
 * @param quarters
 * how far round the model has been turned, in right angles
 */
public record Place(int x, int y, int z, int quarters) {
	/** Keep it to a quarter turn. */
	public Place {
		// Normalised to 0-3 so equal turns compare equal and the loops run at most three times; -1
		// becomes 3 and 5 becomes 1.
		quarters = Math.floorMod(quarters, 4);
	}

	/** @return the world cell a cell of the model turns out to be. */
	public int[] cell(int[] offset) {
		int dx = offset[0];
		int dz = offset[2];
		// Each quarter sends (dx, dz) to (-dz, dx). For example, Place(10, 64, 20, 1) turns offset
		// {1, 0, 0} into {10, 64, 21}.
		for (int i = 0; i < this.quarters; i++) {
			int was = dx;
			dx = -dz;
			dz = was;
		}
		return new int[] { this.x + dx, this.y + offset[1], this.z + dz };
	}

	/** @return the world point a point of the model turns out to be. */
	public double[] point(double px, double py, double pz) {
		// Points turn about the centre of the origin cell, not its corner, so the cell's middle
		// stays put.
		double dx = px - 0.5;
		double dz = pz - 0.5;
		for (int i = 0; i < this.quarters; i++) {
			double was = dx;
			dx = -dz;
			dz = was;
		}
		return new double[] { this.x + 0.5 + dx, this.y + py, this.z + 0.5 + dz };
	}

	/** @return a world point written in the model's own coordinates, the opposite of the above. */
	public double[] local(double wx, double wy, double wz) {
		double dx = wx - this.x - 0.5;
		double dz = wz - this.z - 0.5;
		// Turning 4 - quarters more times completes the circle and undoes point(). With 0 quarters
		// this gives 4, which floorMod makes 0.
		int back = 4 - this.quarters;
		for (int i = 0; i < Math.floorMod(back, 4); i++) {
			double was = dx;
			dx = -dz;
			dz = was;
		}
		return new double[] { dx + 0.5, wy - this.y, dz + 0.5 };
	}

	/** @return a yaw drawn in the model, turned to the world. */
	public float yaw(double drawn) {
		// The result is not wrapped: drawn 180 with 3 quarters gives 450.
		return (float) (drawn + 90.0 * this.quarters);
	}

	/** A world cell written in the model's own coordinates, for knowing which part you are in. */
	public int[] offset(int bx, int by, int bz) {
		int dx = bx - this.x;
		int dz = bz - this.z;
		int back = 4 - this.quarters;
		for (int i = 0; i < Math.floorMod(back, 4); i++) {
			int was = dx;
			dx = -dz;
			dz = was;
		}
		return new int[] { dx, by - this.y, dz };
	}
}
