/*
 * Builds AChartEngine line and scatter views for one stock: a close-price line, a profit-balance
 * line, scatter marks for long or short positions, a vertical marker line and a flat placeholder.
 * Callers hand in the daily DetailStock list and the LongShort positions through the setters. Each
 * create method then builds a new dataset and renderer into shared fields and wraps them in a
 * view. Some charts read state that another chart leaves behind: the price chart fills priceXs,
 * priceYs, minPrice and maxPrice, which the trade dataset and renderer read, so createPriceChart
 * must run before createTradeChart. The balance chart loads each position's buy and sell records
 * from SQLite for every day through computeProfit.
 */
package com.brilazo.stockpal.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.DetailStock;
import com.brilazo.stockpal.model.LongShort;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StockChartBuilder {
    /**
     * Each create method replaces dataset and renderer with new instances, then calls build
     * methods that add series and labels straight to these fields.
     */
    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer renderer;
    private XYSeriesRenderer seriesRenderer;
    private GraphicalView chartView;
    private Context context;

    private SqliteHelper dbHelper;

    /**
     * Both lists start empty, and the setters store the caller's list object itself, so charts
     * built before the setters run see no days or positions.
     */
    private List<DetailStock> detailStocks = new ArrayList<>();
    private List<LongShort> longShorts = new ArrayList<>();
    private List<BuySell> buySells = new ArrayList<>();

    /**
     * Day index and close price for each day, filled by buildPriceDataset or set to a two-point
     * flat line by buildPlaceholderDataset; buildTradeDataset reads points from them by day index.
     */
    private double[] priceXs;
    private double[] priceYs;
    /**
     * Day index and profit for each day, recreated by every call to buildBalanceDataset.
     */
    public double[] balanceXs;
    public double[] balanceYs;

    /**
     * minPrice and maxPrice come from the price series and set the y range of the price and trade
     * charts; minBalance and maxBalance cover every day's profit, including days before the
     * balance curve starts.
     */
    private double minPrice, maxPrice, minBalance, maxBalance;

    /**
     * The context is used by every ChartFactory call and by SqliteHelper.getInstance.
     */
    public StockChartBuilder(Context context) {
        this.context = context;
    }

    // 计算第 i 个交易日时所有持仓的累计盈亏
    private double computeProfit(int i) {
        double totalProfit = 0;
        // The last position is taken as the earliest one. Its date, with dashes removed and
        // characters 2 to 7 kept, is compared as a number with day i's getDate(). If even that
        // position lies after day i, nothing is open yet and the profit is 0. Text that is not numeric
        // makes Integer.valueOf throw.
        if (longShorts.size() == 0 || Integer.valueOf(longShorts.get(longShorts.size() - 1).date.replace("-", "").substring(2, 8)) > Integer.valueOf(detailStocks.get(i).getDate())) {
            return totalProfit;
        }
        for (int j = 0; j < longShorts.size(); j++) {
            // Positions dated after day i are skipped; here both dates go through
            // Utils.toDateNumber rather than the substring form used above.
            if (Utils.toDateNumber(longShorts.get(j).date) > Utils.toDateNumber(detailStocks.get(i).getDate())) {
                continue;
            }
            // Reloads this position's records from the database for every day and every position,
            // replacing the buySells field; dbHelper is set only in createBalanceChart.
            buySells = dbHelper.getBuySellList(longShorts.get(j).id);
            // remainVol starts at the position's num and loses each buy or sell num counted below.
            // It is passed on together with the accumulated temp.
            int remainVol = Integer.valueOf(longShorts.get(j).num);
            // For example, a position with num 1000 and counted records of 300 and 200 leaves
            // remainVol at 500.
            double temp = 0;

            // 从最后一条买卖记录往前累计，遇到晚于当日的记录即停止
            for (int k = buySells.size() - 1; k >= 0; k--) {

                // The walk runs from the last record toward index 0 and stops at the first record
                // dated after day i, so it counts every earlier record only when later dates sit
                // at lower indices.
                if (Utils.toDateNumber(buySells.get(k).date) > Utils.toDateNumber(detailStocks.get(i).getDate())) {
                    break;
                }

                remainVol -= Integer.valueOf(buySells.get(k).num);

                // Any action other than "做多" takes the short branch, here and below.
                if (longShorts.get(j).action.equals("做多")) {

                    // For a long position, temp gains num times price for each record; 300 at 12.5
                    // adds 3750.
                    temp += Utils.multiply(Integer.valueOf(buySells.get(k).num), Double.valueOf(buySells.get(k).price)).doubleValue();
                } else {
                    temp += Utils.shortBuyValue(Integer.valueOf(buySells.get(k).num), Double.valueOf(buySells.get(k).price), Double.valueOf(longShorts.get(j).price));
                }
            }
            if (longShorts.get(j).action.equals("做多")) {
                // The profit helper gets the opening num and price, the volume still held, day i's
                // close and the accumulated temp; adding each result makes the total cover every
                // position open by day i.
                totalProfit += Utils.longProfit(Integer.valueOf(longShorts.get(j).num), Double.valueOf(longShorts.get(j).price),
                        remainVol, Double.valueOf(detailStocks.get(i).getClosePrice()), temp);
            } else {
                totalProfit += Utils.shortProfit(Integer.valueOf(longShorts.get(j).num), Double.valueOf(longShorts.get(j).price),
                        remainVol, Double.valueOf(detailStocks.get(i).getClosePrice()), temp);
            }
        }
        return totalProfit;
    }


    /**
     * Draws a flat line at y 0 from x 0 to 1, and building it overwrites priceXs and priceYs with
     * those two points.
     */
    public View createPlaceholderChart() {
        // The new dataset and renderer must be assigned here because the build methods add to the
        // fields; the values they return are these same objects.
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        dataset = buildPlaceholderDataset();
        renderer = buildPlaceholderRenderer();
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);
        return chartView;
    }

    /**
     * Draws a vertical line at x = i; the marker renderer's y range of 0 to 1 makes it span the
     * chart height, and its x range follows the day count.
     */
    public View createMarkerChart(double i) {
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        dataset = buildMarkerDataset(i);
        renderer = buildMarkerRenderer();
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);
        return chartView;
    }

    /**
     * Unlike the other create methods, this one does not store the view in chartView, and it
     * depends on priceXs, priceYs, minPrice and maxPrice from an earlier price chart.
     */
    public View createTradeChart(String type) {
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        dataset = buildTradeDataset(type);
        renderer = buildTradeRenderer(type);
        return ChartFactory.getScatterChartView(context, dataset, renderer);
    }

    public void setDetailStocks(List<DetailStock> detailStocks) {
        this.detailStocks = detailStocks;
    }

    public View createPriceChart() {
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        dataset = buildPriceDataset();
        renderer = buildPriceRenderer();
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);
        return chartView;
    }

    public XYMultipleSeriesDataset buildMarkerDataset(double i) {
        XYSeries series = new XYSeries("");
        series.add(i, 0);
        series.add(i, 1);
        dataset.addSeries(series);
        return dataset;
    }

    public XYMultipleSeriesDataset buildTradeDataset(String type) {
        XYSeries series = new XYSeries("");
        String tempS;
        for (int i = 0; i < longShorts.size(); i++) {
            if (longShorts.get(i).action.equals(type)) {
                // Each position of the requested type is placed on the price point of the first
                // day whose getDate() equals this six-digit key. Positions with no matching day are left
                // out.
                tempS = longShorts.get(i).date.replace("-", "").substring(2, 8);
                // For example, "2016-03-15" becomes "20160315" and then "160315", and the mark is
                // placed exactly on that day's close-price point.
                for (int j = 0; j < detailStocks.size(); j++) {
                    if (tempS.equals(detailStocks.get(j).getDate())) {
                        series.add(priceXs[j], priceYs[j]);
                        break;
                    }
                }
            }
        }
        // The series is added even when empty, so a type with no matching positions gives a chart
        // with no points.
        dataset.addSeries(series);
        return dataset;
    }

    public void setLongShorts(List<LongShort> longShorts) {
        this.longShorts = longShorts;
    }

    /**
     * The helper is fetched first because buildBalanceDataset calls computeProfit, which reads
     * each position's trades through it.
     */
    public View createBalanceChart() {
        dbHelper = SqliteHelper.getInstance(context);
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        dataset = buildBalanceDataset();
        renderer = buildBalanceRenderer();
        chartView = ChartFactory.getLineChartView(context, dataset, renderer);
        return chartView;
    }

    public XYMultipleSeriesRenderer buildTradeRenderer(String type) {
        // Uses the same ranges as the price chart, so the marks share the price line's scale;
        // closes from 10 to 20 give a y range of 9 to 22.
        renderer.setRange(new double[]{0, detailStocks.size() - 1, minPrice*0.9, maxPrice*1.1});  // 设置图表X轴和Y轴的最小值和最大值
        renderer.setXAxisColor(Color.TRANSPARENT);  // 设置x轴颜色
        renderer.setYAxisColor(Color.TRANSPARENT);   // 设置y轴颜色
        renderer.a(true, false);
        renderer.b(20.0F);
        renderer.setXLabelsAlign(Paint.Align.CENTER);  // 设置x轴标签对齐方式 标签的正中央位于它的坐标点
        renderer.a(false);
        renderer.setMargins(new int[]{0, 0, 0, 0});  // 设置图表留白  上，左，下，右
        renderer.setPanEnabled(true);  // 设置图表是否允许拖动
        renderer.setZoomEnabled(false);  // 设置图表是否允许缩放
        renderer.b(false, false);
        renderer.c(false, false);
        renderer.g(2.0F);
        renderer.setMarginsColor(Color.parseColor("#0017769d"));
        renderer.h(false);

        seriesRenderer = new XYSeriesRenderer();   // 创建用于渲染XY坐标系中使用的度量点风格的数据
        seriesRenderer.setPointStyle(PointStyle.CIRCLE);
        seriesRenderer.setPointStrokeWidth(4.0F);
        // Only "做空" and "做多" get a color here; any other type keeps the XYSeriesRenderer default.
        if (type.equals("做空")) {
            seriesRenderer.setColor(Color.parseColor("#ffffff"));
        } else if (type.equals("做多")) {
            seriesRenderer.setColor(Color.parseColor("#17769d"));
        }


        renderer.addSeriesRenderer(seriesRenderer);
        return renderer;
    }

    public XYMultipleSeriesDataset buildPlaceholderDataset() {
        priceXs = new double[]{0, 1};
        priceYs = new double[]{0, 0};

        XYSeries series = new XYSeries("");
        for (int k = 0; k < priceXs.length; k++) {
            series.add(priceXs[k], priceYs[k]);
        }

        dataset.addSeries(series);
        return dataset;
    }

    public XYMultipleSeriesRenderer buildPlaceholderRenderer() {
        Log.i("XYM", "getXYMultipleSeriesRenderer: ===================");

        // The fixed range of x 0 to 1 and y -1 to 1 puts the flat zero line across the middle.
        renderer.setRange(new double[]{0, 1, -1, 1});  // 设置图表X轴和Y轴的最小值和最大值
        renderer.setXAxisColor(Color.TRANSPARENT);  // 设置x轴颜色
        renderer.setYAxisColor(Color.TRANSPARENT);   // 设置y轴颜色
        renderer.b(20.0F);
        renderer.a(false, false);
        renderer.B(Color.parseColor("#656b6e"));
        renderer.k(true);
        renderer.c(false);



        renderer.setMargins(new int[]{-1, -1, -1, -1});  // 设置图表留白  上，左，下，右




        renderer.setPanEnabled(true);  // 设置图表是否允许拖动
        renderer.setZoomEnabled(false);  // 设置图表是否允许缩放
        renderer.b(false, false);
        renderer.c(false, false);
        renderer.g(2.0F);
        renderer.setMarginsColor(Color.parseColor("#0017769d"));
        renderer.h(false);

        seriesRenderer = new XYSeriesRenderer();   // 创建用于渲染XY坐标系中使用的度量点风格的数据
        seriesRenderer.setColor(Color.parseColor("#17769d"));
        seriesRenderer.setPointStyle(PointStyle.POINT);

        seriesRenderer.setLineWidth(2.0F);

        XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fillOutsideLine.setColor(Color.parseColor("#1a17769d"));
        seriesRenderer.addFillOutsideLine(fillOutsideLine);
        renderer.addSeriesRenderer(seriesRenderer);
        return renderer;
    }

    public XYMultipleSeriesDataset buildPriceDataset() {
        // One point per day, with the day index as x and the close price, parsed by
        // Double.valueOf, as y.
        priceXs = new double[detailStocks.size()];
        priceYs = new double[detailStocks.size()];
        for (int k = 0; k < detailStocks.size(); k++) {
            priceXs[k] = k;
            priceYs[k] = Double.valueOf(detailStocks.get(k).getClosePrice());
            // Day 0 never gets a label. Labels read "20" plus the first two characters of getDate(),
            // then "-" plus the next two.
            if (k != 0 && !detailStocks.get(k).getDate().substring(2, 4).equals(detailStocks.get(k - 1).getDate().substring(2, 4))) {
                // 月份变化处添加X轴文字标签
                String temp = "20" + detailStocks.get(k).getDate().substring(0, 2) + "-" + detailStocks.get(k).getDate().substring(2, 4);
                // For days "160229" then "160301", characters 2 to 4 differ, so day k gets the
                // label "2016-03".
                renderer.addXTextLabel(k, temp );
            }
        }


        XYSeries series = new XYSeries("");
        for (int k = 0; k < priceXs.length; k++) {
            series.add(priceXs[k], priceYs[k]);
        }
        // buildPriceRenderer and buildTradeRenderer scale their y range from these two values.
        minPrice = series.getMinY();
        maxPrice = series.getMaxY();
        dataset.addSeries(series);
        return dataset;
    }

    public XYMultipleSeriesRenderer buildPriceRenderer() {
        Log.i("XYM", "getXYMultipleSeriesRenderer: ===================");

        // The y range runs from 90 percent of the lowest close to 110 percent of the highest, so
        // buildPriceDataset must run first; the x range covers every day index.
        renderer.setRange(new double[]{0, detailStocks.size() - 1, minPrice*0.9, maxPrice*1.1});  // 设置图表X轴和Y轴的最小值和最大值
        renderer.setXAxisColor(Color.TRANSPARENT);  // 设置x轴颜色
        renderer.setYAxisColor(Color.TRANSPARENT);   // 设置y轴颜色
        renderer.b(20.0F);
        renderer.a(true, false);
        renderer.B(Color.parseColor("#656b6e"));
        renderer.k(true);
        renderer.c(false);

        renderer.setXLabelsAlign(Paint.Align.CENTER);  // 设置x轴标签对齐方式 标签的正中央位于它的坐标点
        renderer.g(true);
        renderer.a(false);
        renderer.c(2.0F);
        renderer.x(Color.parseColor("#11364a"));


        renderer.setMargins(new int[]{0, 0, 0, 0});  // 设置图表留白  上，左，下，右




        renderer.setPanEnabled(true);  // 设置图表是否允许拖动
        renderer.setZoomEnabled(false);  // 设置图表是否允许缩放
        renderer.b(false, false);
        renderer.c(false, false);
        renderer.g(2.0F);
        renderer.setMarginsColor(Color.parseColor("#0017769d"));
        renderer.h(false);

        seriesRenderer = new XYSeriesRenderer();   // 创建用于渲染XY坐标系中使用的度量点风格的数据
        seriesRenderer.setColor(Color.parseColor("#17769d"));
        seriesRenderer.setPointStyle(PointStyle.POINT);

        seriesRenderer.setLineWidth(2.0F);

        XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
        fillOutsideLine.setColor(Color.parseColor("#1a17769d"));
        seriesRenderer.addFillOutsideLine(fillOutsideLine);
        renderer.addSeriesRenderer(seriesRenderer);
        return renderer;
    }

    public XYMultipleSeriesDataset buildBalanceDataset() {
        // New arrays hold zeros, so the += below simply stores computeProfit(k).
        balanceXs = new double[detailStocks.size()];
        balanceYs = new double[detailStocks.size()];
        // Starting each bound at the opposite extreme lets the first day's profit set both of
        // them.
        minBalance = Double.MAX_VALUE;
        maxBalance = -Double.MAX_VALUE;
        for (int k = 0; k < detailStocks.size(); k++) {
            balanceXs[k] = k;
            balanceYs[k] += computeProfit(k);
            if (balanceYs[k]>maxBalance){
                maxBalance = balanceYs[k];
            }
            if (balanceYs[k]<minBalance){
                minBalance = balanceYs[k];
            }
        }
        // 曲线从最后一笔持仓的日期开始绘制，没有持仓时不绘制
        int k = detailStocks.size();
        // k starts at the day count, so with no positions the loop below adds nothing; otherwise
        // it stops at the first day whose getDate() is not below the last position's six-digit
        // key, or at the day count if no day qualifies.
        if(longShorts.size()!=0){
            int tempS = Integer.valueOf(longShorts.get(longShorts.size() - 1).date.replace("-", "").substring(2, 8));
            for (k = 0; k < detailStocks.size(); k++) {
                if (tempS <= Integer.valueOf(detailStocks.get(k).getDate())) {
                    break;
                }
            }
        }
        XYSeries series = new XYSeries("");

        // Only days from k on are plotted, but each keeps its own day index, so the curve starts
        // partway across the x range.
        for (; k < balanceXs.length; k++) {
            series.add(balanceXs[k], balanceYs[k]);
        }

        dataset.addSeries(series);
        return dataset;
    }

    public XYMultipleSeriesRenderer buildBalanceRenderer() {
        Log.i("XYM", "getXYMultipleSeriesRenderer: ===================");

        // Each bound moves 10 percent away from zero and then one more unit outward; a minimum of
        // -200 and a maximum of 500 give -221 and 551, and an all-zero balance gives -1 to 1.
        renderer.setRange(new double[]{0, detailStocks.size() - 1, (minBalance<0?minBalance*1.1:minBalance*0.9)-1, (maxBalance>0?maxBalance*1.1:maxBalance*0.9)+1});  // 设置图表X轴和Y轴的最小值和最大值
        renderer.setXAxisColor(Color.TRANSPARENT);  // 设置x轴颜色
        renderer.setYAxisColor(Color.TRANSPARENT);   // 设置y轴颜色
        renderer.b(20.0F);
        renderer.a(true, false);
        renderer.B(Color.parseColor("#656b6e"));
        renderer.k(true);
        renderer.c(false);

        renderer.setXLabelsAlign(Paint.Align.CENTER);  // 设置x轴标签对齐方式 标签的正中央位于它的坐标点
        renderer.g(true);
        renderer.a(false);
        renderer.c(2.0F);
        renderer.x(Color.parseColor("#11364a"));


        renderer.setMargins(new int[]{0, 0, 0, 0});  // 设置图表留白  上，左，下，右




        renderer.setPanEnabled(true);  // 设置图表是否允许拖动
        renderer.b(false, false);
        renderer.c(false, false);
        renderer.g(2.0F);
        renderer.setMarginsColor(Color.parseColor("#0017769d"));
        renderer.h(false);

        // Unlike the price and trade charts, this chart allows zooming.
        renderer.setZoomEnabled(true);
        renderer.g(5);

        seriesRenderer = new XYSeriesRenderer();   // 创建用于渲染XY坐标系中使用的度量点风格的数据
        seriesRenderer.setColor(Color.parseColor("#fed15f"));
        seriesRenderer.setPointStyle(PointStyle.POINT);

        seriesRenderer.setLineWidth(2.0F);

        renderer.addSeriesRenderer(seriesRenderer);
        return renderer;
    }

    public XYMultipleSeriesRenderer buildMarkerRenderer() {
        Log.i("XYM", "getXYMultipleSeriesRenderer: ===================");

        // The x range follows the day count, as in the price chart, so a marker at a day index
        // sits at the same x; a y range of 0 to 1 matches the marker's two points.
        renderer.setRange(new double[]{0, detailStocks.size() - 1, 0, 1});  // 设置图表X轴和Y轴的最小值和最大值
        renderer.setXAxisColor(Color.TRANSPARENT);  // 设置x轴颜色
        renderer.setYAxisColor(Color.TRANSPARENT);   // 设置y轴颜色
        renderer.b(20.0F);
        renderer.a(true, false);
        renderer.B(Color.parseColor("#656b6e"));
        renderer.k(true);
        renderer.c(false);

        renderer.setXLabelsAlign(Paint.Align.CENTER);  // 设置x轴标签对齐方式 标签的正中央位于它的坐标点
        renderer.g(true);
        renderer.a(false);
        renderer.c(2.0F);
        renderer.x(Color.parseColor("#11364a"));


        renderer.setMargins(new int[]{0, 0, 0, 0});  // 设置图表留白  上，左，下，右




        renderer.setPanEnabled(true);  // 设置图表是否允许拖动
        renderer.b(false, false);
        renderer.c(false, false);
        renderer.g(2.0F);
        renderer.setMarginsColor(Color.parseColor("#0017769d"));
        renderer.h(false);

        renderer.setZoomEnabled(true);
        renderer.g(5);

        seriesRenderer = new XYSeriesRenderer();   // 创建用于渲染XY坐标系中使用的度量点风格的数据
        seriesRenderer.setColor(Color.parseColor("#dddddd"));
        seriesRenderer.setPointStyle(PointStyle.POINT);

        seriesRenderer.setLineWidth(2.0F);

        renderer.addSeriesRenderer(seriesRenderer);
        return renderer;
    }

}
