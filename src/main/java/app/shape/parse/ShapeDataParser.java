/*
 * Reads one shape object, optionally wrapped in an array, and turns its vertex list and tangent
 * lists into cubic curve segments. Keys c, v, i and o map to indices 0 to 3 through NAMES, and
 * unknown keys are skipped. Each segment runs from one vertex to the next, with its control points
 * set as the vertex plus its tangent; a closed shape gets one extra segment back to the first
 * vertex. The parser keeps no state, so the single INSTANCE can be shared.
 */
package app.shape.parse;

import android.graphics.PointF;

import com.airbnb.lottie.model.CubicCurveData;
import com.airbnb.lottie.parser.moshi.JsonDataException;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses a shape's closed flag, vertices and in/out tangents into a {@link ShapePath}.
 */
public final class ShapeDataParser implements ValueParser<ShapeData> {
  public static final ShapeDataParser INSTANCE = new ShapeDataParser();

  public static final JsonReader.Options NAMES = JsonReader.Options.of("c", "v", "i", "o");

  @Override public final ShapeData parse(JsonReader reader, float scale) throws JsonDataException {
    // If peek returns 1, a wrapping array is opened, and a later peek of 2 closes one.
    if (reader.peek() == 1) {
      reader.beginArray();
    }

    reader.beginObject();

    List<PointF> points = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;
    boolean closed = false;
    while (reader.hasNext()) {
      switch (reader.selectName(NAMES)) {
        case 0:
          closed = reader.nextBoolean();
          break;
        case 1:
          points = PointListParser.parse(reader, scale);
          break;
        case 2:
          inTangents = PointListParser.parse(reader, scale);
          break;
        case 3:
          outTangents = PointListParser.parse(reader, scale);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    if (reader.peek() == 2) {
      reader.endArray();
    }

    // All three lists must be present, even when they are empty, or parsing fails.
    if (points == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    // No vertices gives a shape that starts at the origin, is not closed, and has no curves.
    if (points.isEmpty()) {
      return new ShapeData(new PointF(), false, Collections.<CubicCurveData>emptyList());
    }
    int length = points.size();
    PointF vertex = points.get(0);
    List<CubicCurveData> curves = new ArrayList<>(length);

    for (int i = 1; i < length; i++) {
      PointF vertex2 = points.get(i);
      PointF previousVertex = points.get(i - 1);

      // The tangent lists are indexed by vertex, so each must have at least as many entries as
      // points. Example: vertices (0,0) and (10,0) with out[0] = (2,0) and in[1] = (-3,0) give
      // controls (2,0) and (7,0) and the end point (10,0).
      PointF cp1 = outTangents.get(i - 1);
      PointF cp2 = inTangents.get(i);

      PointF shapeCp1 = MiscUtils.addPoints(previousVertex, cp1);
      PointF shapeCp2 = MiscUtils.addPoints(vertex2, cp2);

      curves.add(new CubicCurveData(shapeCp1, shapeCp2, vertex2));
    }

    // The closing segment runs from the last vertex back to the first, so n vertices give n
    // segments when closed and n - 1 otherwise.
    if (closed) {
      PointF vertex2 = points.get(0);
      PointF previousVertex = points.get(length - 1);

      PointF cp1 = outTangents.get(length - 1);
      PointF cp2 = inTangents.get(0);

      PointF shapeCp1 = MiscUtils.addPoints(previousVertex, cp1);
      PointF shapeCp2 = MiscUtils.addPoints(vertex2, cp2);

      curves.add(new CubicCurveData(shapeCp1, shapeCp2, vertex2));
    }
    return new ShapeData(vertex, closed, curves);
  }
}
