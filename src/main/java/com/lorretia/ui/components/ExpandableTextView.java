/*
 * A TextView that shows long text cut short with a coloured "Read more>>" tail and switches
 * between the short and full text on each tap. Every setText call stores the original text,
 * rebuilds both forms and displays the one that matches the trimmed flag. The click listener flips
 * that flag and replays the stored text through setText. Text is cut only when it is longer than
 * the trim length plus a 40-character buffer.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorretia.activity.R;

public class ExpandableTextView extends TextView{

	private static final int DEFAULT_TRIM_LENGTH = 170;
	private static final String TAIL_TEXT_SHOW_MORE = "Read more>>";
	private CharSequence mOriginalText;
	private int mTrimLength;
	private CharSequence mTrimmedText;
	private CharSequence mExpandedText;
	private boolean mTrimmed = true;
	private BufferType mBufferType;
	private static final int DEFAULT_TRIM_LENGTH_BUFFER = 40;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		// Reads the first attribute of the styleable by index, defaulting to 170 when it is
		// absent.
		mTrimLength = ta.getInt(0, DEFAULT_TRIM_LENGTH);
		ta.recycle();
		// Replays the stored text so both forms are rebuilt with the trim length just read.
		updateText();

		this.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag must flip before updateText, which picks the form to display from it.
				setTrimmed(!isTrimmed());
				updateText();
			}
		});
	}

	void setTrimmed(boolean trimmed) {
		mTrimmed = trimmed;
	}

	boolean isTrimmed() {
		return mTrimmed;
	}

	private void updateText() {
		setText(mOriginalText, mBufferType);
	}

	private CharSequence getTextToShow() {
		return isTrimmed() ? mTrimmedText : mExpandedText;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		mOriginalText = text;
		mExpandedText=getExpandedtext();
		mTrimmedText = getTrimmedText();
		mBufferType = type;
		super.setText(getTextToShow(), mBufferType);
	}

	private CharSequence getExpandedtext(){
		return mOriginalText;
	}
	
	private CharSequence getTrimmedText(){
		//check if the content is required to be trimmed or not
		if (isTrimmedTextRequired()) {
			// The end index is exclusive, so mTrimLength + 1 characters are kept. With length 170
			// and a 211-character text, indices 0 to 170 are copied and "... Read more>>" is
			// appended.
			SpannableStringBuilder temp= new SpannableStringBuilder(mOriginalText, 0, mTrimLength + 1).append("... "+TAIL_TEXT_SHOW_MORE);
			// The span starts one character before the 11-character tail, so it colours the
			// preceding space plus "Read more>>", which is the last 12 characters.
			temp.setSpan(
					new ForegroundColorSpan(getContext().getResources().getColor(
							R.color.material_design_link_text_color)),
					temp.length() - TAIL_TEXT_SHOW_MORE.length() - 1, temp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return temp;
		}else
			return mOriginalText;
	}

	private boolean isTrimmedTextRequired(){
		// Null text is never trimmed. With the default length of 170, trimming starts at 211
		// characters, so a 210-character text is shown in full.
		if((mOriginalText!=null) && (mOriginalText.length() > (mTrimLength+DEFAULT_TRIM_LENGTH_BUFFER)))
			return true;
		else 
			return false;
	}
	/**
	 * Counts newline characters by the length lost when they are removed. For example, "a\nb\n"
	 * gives 4 - 2 = 2.
	 */
	private int getNewLinesCount(){
		String myString = mOriginalText.toString();
		//count the newlines in the original text
		int numberOfNewLines = mOriginalText.length() - myString.replace("\n", "").length();

		return numberOfNewLines;
	}
}
