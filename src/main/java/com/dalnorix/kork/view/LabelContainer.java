/*
 * Lays out a selectable row of labels: when there are more labels than fit one line, the first row
 * holds MAX_SIZE_OF_LINE - 1 labels plus an "all" toggle, and the rest go in rows inside a
 * collapsible container below. resetLabels builds the skeleton on its first call, places the
 * labels and records them in labelViews. Each label's view id is its index plus OFFSET_INDEX, so
 * the shared click listener recovers the index from the id, stores it in currentIndex, repaints
 * the backgrounds and notifies the listener. Label widths come from getMeasuredWidth, so they only
 * make sense once the view has been measured.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N39A23GetMediaAssetsBindLabels;
import com.dalnorix.library.font.UygurCheckBox;
import com.dalnorix.library.font.UygurTextView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.util.UIUtils;

public class LabelContainer extends LinearLayout {

  private static final int OFFSET_INDEX = 899;

  private static final int COVER_COLOR = Color.parseColor("#22000000");
  private static final int SELECTED_COLOR = Color.parseColor("#44000000");
  /**
   * Not final: each constructor overwrites it from R.integer.columns_label_line_size, and the
   * static value is shared by all instances.
   */
  private static int MAX_SIZE_OF_LINE = 5;
  /**
   * Converted to pixels once when the class loads, using App.instance.
   */
  private static final int LABEL_VIEW_HEIGHT = UIUtils.dip2px(App.instance, 28);
  private static final int LABEL_MARGINS = UIUtils.dip2px(App.instance, 4);

  private List<View> labelViews;
  private CheckBox expandBtn;
  private ViewGroup expandContainer;

  private ViewGroup defaultContainer;
  private OnLabelSelectedListener listener;

  private int currentIndex;
  private int expandBtnColor = Color.WHITE;

  public interface OnLabelSelectedListener {

    void onLabelSelected(int index, N39A23GetMediaAssetsBindLabels.Response.Label label);
  }


  /**
   * The color is applied only when buildBasicContainer creates the button, so it must be set
   * before the first resetLabels.
   */
  public void setExpandBtnColor(int expandBtnColor) {
    this.expandBtnColor = expandBtnColor;
  }

  private final OnClickListener onLabelClickListener = new OnClickListener() {
    @Override public void onClick(View view) {
      N39A23GetMediaAssetsBindLabels.Response.Label label =
          (N39A23GetMediaAssetsBindLabels.Response.Label) view.getTag();
      // Works because resetLabels gives label i the id i + OFFSET_INDEX; for example, id 902 gives
      // index 3.
      final int index = view.getId() - OFFSET_INDEX;
      currentIndex = index;
      refreshLabelViewState();
      if (listener != null) {
        listener.onLabelSelected(index, label);
      }
    }
  };

  private final OnClickListener onExpandClickListener = new OnClickListener() {
    @Override public void onClick(View view) {
      // The checkbox has already toggled its checked state when this runs, so checked means the
      // overflow rows are shown.
      boolean isExpand = expandBtn.isChecked();
      expandContainer.setVisibility(isExpand ? VISIBLE : GONE);
    }
  };


  public LabelContainer(Context context) {
    super(context);
    init();
  }

  public LabelContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LabelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    MAX_SIZE_OF_LINE = getResources().getInteger(R.integer.columns_label_line_size);
  }

  /**
   * Builds one horizontal line holding the first-row container (weight 1) and the expand button,
   * then adds the vertical container for overflow rows below it.
   */
  private void buildBasicContainer() {
    labelViews = new ArrayList<View>();
    setOrientation(VERTICAL);
    LinearLayout lineContainer = new LinearLayout(getContext());
    lineContainer.setBackgroundColor(COVER_COLOR);
    lineContainer.setOrientation(HORIZONTAL);

    LinearLayout firstLineContainer = new LinearLayout(getContext());
    firstLineContainer.setGravity(Gravity.CENTER_VERTICAL);
    firstLineContainer.setOrientation(HORIZONTAL);
    defaultContainer = firstLineContainer;

    LayoutParams firstLineContainerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
    firstLineContainerParams.weight = 1;
    CheckBox expandBtn = new UygurCheckBox(getContext());
    expandBtn.setButtonDrawable(new BitmapDrawable());
    expandBtn.setGravity(Gravity.CENTER_VERTICAL |Gravity.RIGHT);
    expandBtn.setSingleLine();
    expandBtn.setText(R.string.txt_vod_list_label_all);
    expandBtn.setBackgroundDrawable(null);
    expandBtn.setTextColor(expandBtnColor);
    expandBtn.setChecked(true);
    expandBtn.setOnClickListener(onExpandClickListener);
    this.expandBtn = expandBtn;

    lineContainer.addView(firstLineContainer, firstLineContainerParams);

    LayoutParams labelViewParams =
        new LayoutParams(getLabelWidth(), LABEL_VIEW_HEIGHT);
    labelViewParams.setMargins(LABEL_MARGINS, LABEL_MARGINS, LABEL_MARGINS, LABEL_MARGINS);
    lineContainer.addView(expandBtn, labelViewParams);

    LinearLayout expandContainer = new LinearLayout(getContext());
    expandContainer.setBackgroundColor(COVER_COLOR);
    expandContainer.setOrientation(VERTICAL);
    this.expandContainer = expandContainer;

    addView(lineContainer);
    addView(this.expandContainer);
  }

  private int getLabelWidth() {
    // Splits the measured width into MAX_SIZE_OF_LINE slots and subtracts the margins on both
    // sides; for example, 1000 px wide, 5 per line and margins of 8 px give 200 - 16 = 184 px.
    return (getMeasuredWidth() / MAX_SIZE_OF_LINE) - (LABEL_MARGINS * 2);
  }

  /**
   * True once any child exists, which after buildBasicContainer means the skeleton is in place.
   */
  public boolean isBuildBasicContainer() {
    return getChildCount() > 0;
  }

  /**
   * Also resets each label's text from its tag, and marks only the label at currentIndex with the
   * darker background.
   */
  private void refreshLabelViewState() {
    if (labelViews != null) {
      int size = labelViews.size();
      for (int i = 0; i < size; i++) {
        TextView labelView = (TextView) labelViews.get(i);
        N39A23GetMediaAssetsBindLabels.Response.Label label =
            (N39A23GetMediaAssetsBindLabels.Response.Label) labelView.getTag();
        labelView.setText(label.name);
        if (i == currentIndex) {
          labelView.setBackgroundColor(SELECTED_COLOR);
        }else {
          labelView.setBackgroundColor(Color.TRANSPARENT);
        }
      }
    }
  }

  private View createLabelView(N39A23GetMediaAssetsBindLabels.Response.Label label) {
    TextView labelView = new UygurTextView(getContext());
    labelView.setSingleLine();
    labelView.setPadding(LABEL_MARGINS, LABEL_MARGINS * 2, LABEL_MARGINS, LABEL_MARGINS);
    labelView.setEllipsize(TextUtils.TruncateAt.END);
    labelView.setTextColor(Color.WHITE);
    labelView.setGravity(Gravity.CENTER);
    labelView.setTag(label);
    return labelView;
  }

  /**
   * labels must not be null. With 12 labels and 5 per line, labels 0-3 fill the first row beside
   * the button, and because (i + 1) % 5 == 0 starts a new row, labels 4-8 and 9-11 form two
   * overflow rows. With 5 or fewer, every label goes in the first row with weight 1 and the button
   * is hidden.
   */
  public void resetLabels(List<N39A23GetMediaAssetsBindLabels.Response.Label> labels) {
    if (!isBuildBasicContainer()) {
      buildBasicContainer();
    }
    defaultContainer.removeAllViews();
    expandContainer.removeAllViews();
    labelViews.clear();
    final int size = labels.size();
    LinearLayout currentLineLayout = null;
    for (int i = 0; i < size; i++) {
      N39A23GetMediaAssetsBindLabels.Response.Label label = labels.get(i);
      final View labelView = createLabelView(label);
      labelView.setId(i + OFFSET_INDEX);
      LayoutParams labelViewParams =
          new LayoutParams(getLabelWidth(), LABEL_VIEW_HEIGHT);
      labelViewParams.setMargins(LABEL_MARGINS, LABEL_MARGINS, LABEL_MARGINS, LABEL_MARGINS);
      labelView.setOnClickListener(onLabelClickListener);
      if(size > MAX_SIZE_OF_LINE) {
        if (i < MAX_SIZE_OF_LINE - 1) {
          defaultContainer.addView(labelView, labelViewParams);
        } else {
          if (i >= MAX_SIZE_OF_LINE -1 && ((i + 1) % MAX_SIZE_OF_LINE == 0)) {
            currentLineLayout = null;
          }
          if (currentLineLayout == null) {
            currentLineLayout = new LinearLayout(getContext());
            currentLineLayout.setOrientation(HORIZONTAL);
            expandContainer.addView(currentLineLayout);
          }
          currentLineLayout.addView(labelView, labelViewParams);
        }
      } else {
        labelViewParams =
                new LayoutParams(getLabelWidth(), LABEL_VIEW_HEIGHT, 1f);
        defaultContainer.addView(labelView, labelViewParams);
      }
      labelViews.add(labelView);
    }
    if (size <= MAX_SIZE_OF_LINE) {
      expandBtn.setVisibility(GONE);
    } else {
      expandBtn.setVisibility(VISIBLE);
    }
    refreshLabelViewState();
    // performClick toggles the just-checked button back to unchecked and then runs its listener,
    // so every reset ends with the overflow rows collapsed.
    expandBtn.setChecked(true);
    expandBtn.performClick();
  }

  public int getLabelCount() {
    return labelViews == null ? 0 : labelViews.size();
  }

  public N39A23GetMediaAssetsBindLabels.Response.Label getSelectedLabel() {
    return getSelectedLabel(currentIndex);
  }

  /**
   * Returns null when there are no labels or the index is not below the label count.
   */
  public N39A23GetMediaAssetsBindLabels.Response.Label getSelectedLabel(int index) {
    N39A23GetMediaAssetsBindLabels.Response.Label label = null;
    if (labelViews != null && labelViews.size() != 0 && index < labelViews.size()) {
      View labelView = labelViews.get(index);
      label = (N39A23GetMediaAssetsBindLabels.Response.Label) labelView.getTag();
    }
    return label;
  }

  /**
   * Negative values become 0; nothing is repainted here, so the new selection shows only at the
   * next resetLabels or label click.
   */
  public void setSelectedLabel(int i) {
    currentIndex = Math.max(0, i);
  }

  public void setOnLabelSelectedListener(OnLabelSelectedListener listener) {
    this.listener = listener;
  }
}
