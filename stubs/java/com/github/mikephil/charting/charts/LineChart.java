// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** Each data set as a line (filled below when asked), with its circles and value labels. */
    @Override
    protected void drawData(Canvas canvas, Paint paint) {
        float density = getResources().getDisplayMetrics().density;
        for (ILineDataSet dataSet : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) dataSet;
            Path line = new Path();
            for (Entry e : set.getEntries()) {
                if (line.isEmpty()) line.moveTo(px(e.getX()), py(e.getY(), set.getAxisDependency()));
                else line.lineTo(px(e.getX()), py(e.getY(), set.getAxisDependency()));
            }
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawFilledEnabled() && !line.isEmpty()) {
                Path fill = new Path(line);
                // The fill closes at the bottom of the plot, whereas the library closes it at the
                // level its fill formatter gives.
                fill.lineTo(px(set.getXMax()), mPlot.bottom);
                fill.lineTo(px(set.getXMin()), mPlot.bottom);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * density);
            for (Entry e : set.getEntries()) {
                float x = px(e.getX()), y = py(e.getY(), set.getAxisDependency());
                paint.setColor(set.getCircleColor());
                // The circle and hole radii are fixed at 4 and 2 dp and the hole is white, whereas
                // the library reads all three from the data set.
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 4f * density, paint);
                paint.setColor(Color.WHITE);
                if (set.isDrawCirclesEnabled() && set.isDrawCircleHoleEnabled()) canvas.drawCircle(x, y, 2f * density, paint);
                paint.setColor(set.getValueTextColor());
                if (set.isDrawValuesEnabled()) canvas.drawText(set.getValueFormatter() != null ? set.getValueFormatter().getPointLabel(e) : String.valueOf(e.getY()), x, y - 6f * density, paint);
            }
        }
    }
}
