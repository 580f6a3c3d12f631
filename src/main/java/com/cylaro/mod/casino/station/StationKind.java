package com.cylaro.mod.casino.station;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One type of station, as read from {@link #LIST}: its cells, the shape of each
 * cell, its seats with a camera for each, named anchors, notes and light level.
 *
 * <p>
 * Everything is written in the model's own coordinates; a {@link Place} turns it
 * into the world's.
 */
public record StationKind(
		String id, String game,
		List<int[]> cells,
		List<List<double[]>> shapes,
		List<double[]> seats,
		// named points in the model
		Map<String, double[]> anchors,
		List<double[]> cameras,
		Map<String, List<String>> notes,
		int light) {
	/**
	 * The leading slash makes the path absolute from the jar's root.
	 */
	public static final String LIST = "/cylaro_casino_stations.json";

	/** Every kind, read once when the class loads. */
	private static final Map<String, StationKind> ALL = load();

	/**
	 * Take the station as it is written down.
	 *
	 * @param id the station's id
	 * @return the kind; throws if there is none with that id
	 */
	public static StationKind of(String id) {
		StationKind kind = ALL.get(id);
		if (kind == null)
			throw new IllegalStateException("No such station: " + id);
		return kind;
	}

	/** @return every station kind, in file order */
	public static Collection<StationKind> all() {
		return Collections.unmodifiableCollection(ALL.values());
	}

	/** @return how many blocks the station is made of */
	public int parts() {
		return this.cells.size();
	}

	/**
	 * Give the named place.
	 *
	 * @param name the anchor's name
	 * @return the anchor's point; throws if there is none by that name
	 */
	public double[] anchor(String name) {
		// The stored array itself is returned. Callers share it and should not write into it.
		double[] at = this.anchors.get(name);
		if (at == null)
			throw new IllegalStateException(this.id + " has no anchor " + name);
		return at;
	}

	/** Reads every kind from the jar resource. */
	private static Map<String, StationKind> load() {
		try (InputStream in = StationKind.class.getResourceAsStream(LIST)) {
			if (in == null)
				throw new IllegalStateException(LIST + " is missing from the jar");
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return read(JsonParser.parseReader(reader).getAsJsonArray());
			}
		} catch (IOException e) {
			throw new IllegalStateException(LIST + " could not be read", e);
		}
	}

	/** Parses the kinds from a JSON array, keyed by id. */
	static Map<String, StationKind> read(JsonArray array) {
		Map<String, StationKind> out = new LinkedHashMap<>();
		for (JsonElement element : array) {
			JsonObject o = element.getAsJsonObject();
			List<int[]> cells = new ArrayList<>();
			for (JsonElement cell : o.getAsJsonArray("cells")) {
				// Cells are read as numbers and cut to int toward zero, so 1.9 becomes 1 and -0.5
				// becomes 0. Each cell needs at least three numbers.
				double[] c = numbers(cell.getAsJsonArray());
				cells.add(new int[] { (int) c[0], (int) c[1], (int) c[2] });
			}
			List<List<double[]>> shapes = new ArrayList<>();
			// One list of boxes per cell. Each box is six numbers in sixteenths (x0, y0, z0, x1,
			// y1, z1), as StationBlock.turned expects.
			for (JsonElement cell : o.getAsJsonArray("shapes"))
				shapes.add(rows(cell.getAsJsonArray()));
			Map<String, double[]> anchors = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> anchor : o.getAsJsonObject("anchors").entrySet())
				anchors.put(anchor.getKey(), numbers(anchor.getValue().getAsJsonArray()));
			Map<String, List<String>> notes = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> note : o.getAsJsonObject("notes").entrySet()) {
				List<String> words = new ArrayList<>();
				for (JsonElement word : note.getValue().getAsJsonArray())
					words.add(word.getAsString());
				notes.put(note.getKey(), List.copyOf(words));
			}
			// Every key is required; a missing one fails the whole load.
			StationKind kind = new StationKind(
					o.get("id").getAsString(), o.get("game").getAsString(),
					List.copyOf(cells), List.copyOf(shapes),
					rows(o.getAsJsonArray("seats")),
					Collections.unmodifiableMap(anchors),
					rows(o.getAsJsonArray("cameras")),
					Collections.unmodifiableMap(notes),
					o.get("light").getAsInt());
			// -- every cell needs a shape and every seat a camera
			if (kind.cells().size() != kind.shapes().size())
				throw new IllegalStateException(kind.id() + ": a shape for every cell");
			// Seats and cameras are paired by index.
			if (kind.seats().size() != kind.cameras().size())
				throw new IllegalStateException(kind.id() + ": a camera for every seat");
			// A repeated id replaces the earlier kind but keeps its place in file order.
			out.put(kind.id(), kind);
		}
		return out;
	}

	private static List<double[]> rows(JsonArray array) {
		List<double[]> out = new ArrayList<>();
		for (JsonElement row : array)
			out.add(numbers(row.getAsJsonArray()));
		// The list is fixed, but the arrays inside can still be written.
		return List.copyOf(out);
	}

	private static double[] numbers(JsonArray array) {
		double[] out = new double[array.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = array.get(i).getAsDouble();
		return out;
	}
}
