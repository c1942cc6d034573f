/*
 * Renders LogBean entries as styled text. Each bind clears the holder's reusable
 * SpannableStringBuilder, appends the log line, then layers background spans with white foreground
 * spans over a bracketed section after a marker, the first hit of each fixed keyword group, and
 * the optional filter keyword. Lines with level "E" get red base text, others white. Touching a
 * line hides the soft keyboard and a long press copies the raw content to the clipboard.
 * setFilterKeyword only stores the keyword, so rows show it once they are bound again.
 */
package com.elravo.sdk.dg.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.dg.adapter.base.SupperBaseAdapter;
import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.bean.LogBean;
import com.elravo.sdk.dg.util.KeyboardUtil;
import com.elravo.sdk.util.ResourceUtil;

public class LogAdapter extends SupperBaseAdapter {

    /**
     * Extra keyword highlighted after the fixed groups; null or empty means no filter highlight.
     */
    private String filterKeyword;
    /**
     * Keywords are matched case-sensitively with indexOf, so only the first occurrence of each
     * keyword in a line is highlighted.
     */
    private static final String[] sendKeywords = {"ad send", "ad_send", "ad receive", "ad_receive"};
    private static final String[] showKeywords = {"ad show", "ad_shown_adn", "ad click", "ad_click", "ad_loaded"};
    private static final String[] errorKeywords = {"ad error", "ad_error", "ad_failed"};
    private static final String highlightMarker = "{*}";
    private static final char bracketOpen = '[';

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindLog(position, data, (LogHolder)holder);
    }

    public void setFilterKeyword(String filterKeyword) {
        this.filterKeyword = filterKeyword;
    }

    @Override
    protected View getContentView(Context context, Object data) {
        return null;
    }

    @Override
    protected int getContentViewId(Context context, Object data) {
        return ResourceUtil.getLayoutId("noah_adapter_log");
    }

    @Override
    protected SupperListHolder getViewHolder(View convertView) {
        LogHolder viewHolder = new LogHolder(convertView);
        viewHolder.logView = (TextView) convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_etLogContent"));
        // Lets a long line scroll inside its TextView.
        viewHolder.logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        return viewHolder;
    }

    protected void bindLog(int position, Object data, LogHolder holder) {
        if (data instanceof LogBean) {
            LogBean logBean = (LogBean)data;
            String logContent = logBean.getContent();
            //给 logBuilder 设置文本前，先将该对象原有的所有文本和 SpannedFlags 清除。
            holder.logBuilder.clear();
            holder.logBuilder.append(logContent);
            highlightSection(logContent, holder.logBuilder);
            // Groups are applied in the order section, send, show, error, then filter, so spans
            // stack where their ranges overlap.
            highlightKeywords(logContent, holder.logBuilder, sendKeywords, Color.parseColor("#008B8B"));
            highlightKeywords(logContent, holder.logBuilder, showKeywords, Color.parseColor("#FFA500"));
            highlightKeywords(logContent, holder.logBuilder, errorKeywords, Color.parseColor("#B22222"));
            if (StringUtil.isNotEmpty(filterKeyword)) {
                highlightKeywords(logContent, holder.logBuilder, new String[]{filterKeyword}, Color.parseColor("#9400D3"));
            }
            holder.logView.setText(holder.logBuilder);
            // The level compare is exact, so only "E" turns the base text red; the white
            // foreground spans set above still cover the highlighted ranges.
            if ("E".equals(logBean.getLevel())) {
                holder.logView.setTextColor(Color.RED);
            } else {
                holder.logView.setTextColor(Color.WHITE);
            }
            // Listeners are set again on every bind so they capture this row's content instead of
            // a previous item's on a recycled view.
            holder.logView.setOnTouchListener((view, event) -> onLogTouch(view, event));
            holder.logView.setOnLongClickListener(view -> copyLog(logContent, view));
        }
    }

    private static boolean onLogTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtil.hideKeyboard(view.getContext(), view.getWindowToken());
        }
        // Returning false leaves the event to the TextView, so scrolling and long press still work
        // after the keyboard is hidden.
        return false;
    }

    private static boolean copyLog(String logContent, View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("log_info", logContent);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(view.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        // Reports the long click as not consumed, so other long-click handling may still run.
        return false;
    }

    private void highlightSection(String text, SpannableStringBuilder builder) {
        // Only the first marker in the line is looked at; later markers are ignored.
        int startIndex = text.indexOf(highlightMarker);
        if (startIndex < 0) {
            return;
        }

        startIndex += 4;
        if (startIndex >= text.length()) {
            return;
        }
        char currentChar = text.charAt(startIndex);
        if (currentChar != bracketOpen) {
            return;
        }

        // indexOf gives -1 when no closing bracket follows, making endIndex 0, which fails the
        // endIndex > startIndex check below and skips the highlight. Otherwise, with "]" at 20,
        // endIndex is 21 so the span includes the bracket itself.
        int endIndex = text.indexOf("]", startIndex) + 1;

        if (builder != null && endIndex > startIndex) {
            builder.setSpan(new BackgroundColorSpan(Color.parseColor("#1E90FF")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void highlightKeywords(String text, SpannableStringBuilder builder, String[] keywords, int color) {
        if (keywords == null || keywords.length == 0) {
            return;
        }

        int start;
        for (String keyword : keywords) {
            // Only the first occurrence of the keyword is found; repeats later in the line stay
            // plain.
            start = text.indexOf(keyword);

            if (start < 0) {
                continue;
            }

            // Example: "ad_error" found at 10 gives a span from 10 to 18, end exclusive.
            int end = start + keyword.length();

            if (builder != null) {
                builder.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    protected static class LogHolder extends SupperListHolder {
        public TextView logView;
        /**
         * One builder per holder, reused across binds and cleared at the start of each.
         */
        public SpannableStringBuilder logBuilder = new SpannableStringBuilder();

        public LogHolder(View view) {
            super(view);
        }
    }
}
