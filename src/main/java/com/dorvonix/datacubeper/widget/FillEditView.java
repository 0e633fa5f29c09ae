/*
 * A compound input row that inflates one of two layouts into itself, finds the title, edit field,
 * image, divider and guideline by id, and configures them from the FillEditView XML attributes.
 * The public methods then read or replace the edit field's text. The whole setup runs inside a try
 * block. If any step throws, the exception is printed and the view keeps whatever was set up
 * before the failure, which may leave some fields null.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.Guideline;
import android.support.design.widget.CoordinatorLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class FillEditView extends CoordinatorLayout {
    private EditText messEdit;
    private ImageView imageView;
    private TextView titleText;
    private View lineView;
    private Context mContext;
    private Guideline guideline;

    /**
     * This is the only constructor, so building the view requires an AttributeSet, as supplied
     * when it is inflated from XML.
     */
    public FillEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FillEditView);

            // A value of 1 selects fill_edit_two_view. Any other value, including the default 0
            // when the attribute is absent, selects fill_edit_view.
            int guildType = typedArray.getInt(R.styleable.FillEditView_fill_edit_guild,0);

            switch (guildType) {
                case 1:
                    LayoutInflater.from(context).inflate(R.layout.fill_edit_two_view, this, true);
                    break;
                default:
                    LayoutInflater.from(context).inflate(R.layout.fill_edit_view, this, true);
                    break;
            }

            // These lookups work only after inflation, because attachToRoot=true adds the layout's
            // children to this view. Both layouts must contain these ids, otherwise the setters
            // below throw.
            titleText = findViewById(R.id.show_title);
            messEdit = findViewById(R.id.show_mess);
            imageView = findViewById(R.id.show_img);
            lineView = findViewById(R.id.show_line);
            guideline = findViewById(R.id.guideline2);

            String titleString = typedArray.getString(R.styleable.FillEditView_fill_edit_title);
            if (titleString!=null){
                titleText.setText(titleString);
            }

            // -1 marks the attribute as unset. If edit_type is also given, it is applied later and
            // overrides this value.
            int typeInt = typedArray.getInt(R.styleable.FillEditView_fill_edit_mess_type,-1);
            if (typeInt!=-1){
                messEdit.setInputType(typeInt);
            }

            boolean edit = typedArray.getBoolean(R.styleable.FillEditView_fill_edit_edit_enabel,true);
            if (!edit){
                // A null key listener stops keyboard input but still allows setText and display.
                messEdit.setKeyListener(null);
            }

            int textColor = typedArray.getColor(R.styleable.FillEditView_fill_edit_mess_color, Color.BLACK);
            messEdit.setTextColor(textColor);

            String cmessString = typedArray.getString(R.styleable.FillEditView_fill_edit_cmess);
            if (cmessString!=null){
                messEdit.setText(cmessString);
            }

            String hintString = typedArray.getString(R.styleable.FillEditView_fill_edit_hint);
            if (hintString!=null){
                messEdit.setHint(hintString);
            }

            Drawable drawable = typedArray.getDrawable(R.styleable.FillEditView_fill_edit_img_src);
            if (drawable!=null){
                imageView.setImageDrawable(drawable);
            }

            boolean line = typedArray.getBoolean(R.styleable.FillEditView_fill_edit_line, true);
            lineView.setVisibility(line?VISIBLE:GONE);

            // 0 means no limit. setFilters replaces any filters the layout had set on the field.
            int length = typedArray.getInt(R.styleable.FillEditView_fill_edit_mess_length,0);
            if (length!=0){
                messEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            }

            // a second input-type attribute, read with -10 as "not set"
            int inputType = typedArray.getInt(R.styleable.FillEditView_fill_edit_edit_type,-10);
            if (inputType!=-10){
                messEdit.setInputType(inputType);
            }

            // recycle returns the attribute array to the system pool, so it must not be read after
            // this call.
            typedArray.recycle();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setMess(CharSequence charSequence){
        messEdit.setText(charSequence);
    }

    public EditText getMess(){
        return messEdit;
    }

    public ImageView getImageView(){
        return imageView;
    }

    public boolean isFill(){
        // Whitespace counts as filled, for example "  " returns true. Only null or zero-length
        // text returns false.
        return !TextUtils.isEmpty(messEdit.getText());
    }

    public String getText(){
        // Returns a String copy of the current text, so later edits do not change it.
        return messEdit.getText().toString();
    }
 }
