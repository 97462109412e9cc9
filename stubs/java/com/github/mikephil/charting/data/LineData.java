// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served only by JitPack, which is not reachable here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
    public LineData() { super(); }
    public LineData(List<ILineDataSet> sets) { super(sets); }
    public LineData(ILineDataSet... sets) { super(sets); }
}
