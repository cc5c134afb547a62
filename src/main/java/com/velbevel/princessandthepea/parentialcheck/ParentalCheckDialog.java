/*
 * Presents a full-screen challenge that spells four random digits as words and asks for them as
 * numbers, entered by tapping ten digit images. show() skips the challenge and reports success at
 * once when the shared flag in ParentialUtil is already set; otherwise it rolls new words, clears
 * the four fields and focuses the first. Each tap writes its digit into the focused field, moves
 * focus one field on and runs validateAndDismiss, which acts only once all four fields hold text.
 * A full match reports true, sets the flag and closes; a mismatch opens ParentalCheckFailDialog,
 * reports false, clears the flag and closes.
 */
package com.velbevel.princessandthepea.parentialcheck;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevel.princessandthepea.R;

import java.util.Random;

public class ParentalCheckDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Challenge words, set by generateDigitsAndFillWithWords and read back in validateAndDismiss
     * for comparison.
     */
    private TextView mFirstDigitWord;
    private TextView mSecondDigitWord;
    private TextView mThirdDigitWord;
    private TextView mFourthDigitWord;

    /**
     * Answer fields, one digit each; their focus order, first to fourth, decides where the next
     * tapped digit lands.
     */
    private EditText mFirstDigitEntered;
    private EditText mSecondDigitEntered;
    private EditText mThirdDigitEntered;
    private EditText mFourthDigitEntered;



    /**
     * Digit buttons; this dialog is the click listener for all ten and maps the view id to its
     * digit in onClick.
     */
    private ImageView mZeroView;
    private ImageView mOneView;
    private ImageView mTwoView;
    private ImageView mThreeView;
    private ImageView mFourView;
    private ImageView mFiveView;
    private ImageView mSixView;
    private ImageView mSevenView;
    private ImageView mEightView;
    private ImageView mNineView;

    /**
     * Context handed to ParentalCheckFailDialog when an answer is wrong.
     */
    private Context mContext;
    /**
     * Receives the outcome; when null, results only change the ParentialUtil flag.
     */
    private ParentalCheckInterface mListener;


    public ParentalCheckDialog(Context context, ParentalCheckInterface listener) {
        // The translucent full-screen theme lets the caller's screen show through around the
        // layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The layout must be set before initializeViews, since every findViewById there looks in
        // it.
        setContentView(R.layout.parentalcheck_dialog);
        // Keeps the soft keyboard hidden so the digit images serve as the keypad.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mContext = context;
        mListener = listener;
        initializeViews();
    }

    private void initializeViews() {

        mFirstDigitWord = (TextView) findViewById(R.id.firstDigit);
        mSecondDigitWord = (TextView) findViewById(R.id.secondDigit);
        mThirdDigitWord = (TextView) findViewById(R.id.thirdDigit);
        mFourthDigitWord = (TextView) findViewById(R.id.fourthDigit);

        mFirstDigitEntered = (EditText) findViewById(R.id.firstNumber);
        mSecondDigitEntered = (EditText) findViewById(R.id.secondNumber);
        mThirdDigitEntered = (EditText) findViewById(R.id.thirdNumber);
        mFourthDigitEntered = (EditText) findViewById(R.id.fourthNumber);

        // Key releases in any field also trigger validation, through keyListener.
        mFirstDigitEntered.setOnKeyListener(keyListener);
        mSecondDigitEntered.setOnKeyListener(keyListener);
        mThirdDigitEntered.setOnKeyListener(keyListener);
        mFourthDigitEntered.setOnKeyListener(keyListener);

        mZeroView = (ImageView) findViewById(R.id.numberZero);
        mOneView = (ImageView) findViewById(R.id.numberOne);
        mTwoView = (ImageView) findViewById(R.id.numberTwo);
        mThreeView = (ImageView) findViewById(R.id.numberThree);
        mFourView = (ImageView) findViewById(R.id.numberFour);
        mFiveView = (ImageView) findViewById(R.id.numberFive);
        mSixView = (ImageView) findViewById(R.id.numberSix);
        mSevenView = (ImageView) findViewById(R.id.numberSeven);
        mEightView = (ImageView) findViewById(R.id.numberEight);
        mNineView = (ImageView) findViewById(R.id.numberNine);


        mZeroView.setOnClickListener(this);
        mOneView.setOnClickListener(this);
        mTwoView.setOnClickListener(this);
        mThreeView.setOnClickListener(this);
        mFourView.setOnClickListener(this);
        mFiveView.setOnClickListener(this);
        mSixView.setOnClickListener(this);
        mSevenView.setOnClickListener(this);
        mEightView.setOnClickListener(this);
        mNineView.setOnClickListener(this);

        RelativeLayout parentCheckDialogLayout = (RelativeLayout) findViewById(R.id.parentalcheck_dialog);
        // A touch anywhere on the root layout closes the dialog without calling the listener or
        // changing the verified flag; returning true consumes the event.
        parentCheckDialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ParentalCheckDialog.this.dismiss();
                return true;
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Looked up before the digit is written, so the digit goes to the field focused at the
        // moment of the tap; with no field focused, the tap writes nothing.
        EditText focusedEditText = getFocusedEditeText();
        switch(view.getId()){
            case R.id.numberZero:{
                if(focusedEditText != null){
                    // setText replaces the field's content, so another tap on the same field
                    // overwrites rather than appends.
                    focusedEditText.setText("0");
                }
                break;
            }
            case R.id.numberOne:{
                if(focusedEditText != null){
                    focusedEditText.setText("1");
                }
                break;
            }
            case R.id.numberTwo:{
                if(focusedEditText != null){
                    focusedEditText.setText("2");
                }
                break;
            }
            case R.id.numberThree:{
                if(focusedEditText != null){
                    focusedEditText.setText("3");
                }
                break;
            }
            case R.id.numberFour:{
                if(focusedEditText != null){
                    focusedEditText.setText("4");
                }
                break;
            }
            case R.id.numberFive:{
                if(focusedEditText != null){
                    focusedEditText.setText("5");
                }
                break;
            }
            case R.id.numberSix:{
                if(focusedEditText != null){
                    focusedEditText.setText("6");
                }
                break;
            }
            case R.id.numberSeven:{
                if(focusedEditText != null){
                    focusedEditText.setText("7");
                }
                break;
            }
            case R.id.numberEight:{
                if(focusedEditText != null){
                    focusedEditText.setText("8");
                }
                break;
            }
            case R.id.numberNine:{
                if(focusedEditText != null){
                    focusedEditText.setText("9");
                }
                break;
            }
        }

        // Focus moves only after the digit is written, and validation then sees the updated text.
        // Example: with the words Three, Zero, Seven, Seven, taps 3, 0, 7, 7 fill fields one to
        // four, and only the fourth tap finds all fields non-empty and succeeds.
        shiftFocus();
        validateAndDismiss();

    }
    /**
     * Checks the fields in order first to fourth and returns the first one that has focus, or null
     * when none does.
     */
    private EditText getFocusedEditeText(){
        EditText focusedEditText = null;
        if(mFirstDigitEntered != null && mFirstDigitEntered.hasFocus()){
            focusedEditText = mFirstDigitEntered;
        }else if(mSecondDigitEntered != null && mSecondDigitEntered.hasFocus()){
            focusedEditText = mSecondDigitEntered;
        }else if(mThirdDigitEntered != null && mThirdDigitEntered.hasFocus()){
            focusedEditText = mThirdDigitEntered;
        }else if(mFourthDigitEntered != null && mFourthDigitEntered.hasFocus()){
            focusedEditText = mFourthDigitEntered;
        }
        return focusedEditText;
    }

    /**
     * Advances focus one field; on the fourth field no move is made, so a later tap would replace
     * the last digit.
     */
    private void shiftFocus(){
        if(mFirstDigitEntered != null && mFirstDigitEntered.hasFocus()){
            mSecondDigitEntered.requestFocus();
        }else if(mSecondDigitEntered != null && mSecondDigitEntered.hasFocus()){
            mThirdDigitEntered.requestFocus();
        }else if(mThirdDigitEntered != null && mThirdDigitEntered.hasFocus()){
            mFourthDigitEntered.requestFocus();
        }else if(mFourthDigitEntered != null && mFourthDigitEntered.hasFocus()){
            // last field keeps the focus
        }
    }


    @Override
    public void show() {
        // An earlier correct answer in this process bypasses the dialog; the listener is told true
        // and nothing is shown.
        if(ParentialUtil.isParentalCheckVerified()){
            if(mListener != null ){
                mListener.parentalCheckStatus(true);
            }
        }else{
            // New words and empty fields each time the dialog is actually shown, so a previous
            // attempt's answer cannot be reused.
            resetViews();
            super.show();
        }
    }

    private void resetViews() {
        generateDigitsAndFillWithWords();
        resetEditTextsForEnteringDigits();
    }

    private void generateDigitsAndFillWithWords(){
        // A fresh Random per call; the four draws are independent of each other.
        Random number = new Random();
        // nextInt(10) returns 0 to 9, so each word is Zero through Nine. Words may repeat.
        int randomDigit = number.nextInt(10);
        String randomDigitAsWord = getWord(randomDigit);


        if(randomDigitAsWord != null && mFirstDigitWord != null)
            mFirstDigitWord.setText(randomDigitAsWord);

        randomDigit = number.nextInt(10);
        randomDigitAsWord = getWord(randomDigit);

        if(randomDigitAsWord != null && mSecondDigitWord != null)
            mSecondDigitWord.setText(randomDigitAsWord);

        randomDigit = number.nextInt(10);
        randomDigitAsWord = getWord(randomDigit);

        if(randomDigitAsWord != null && mThirdDigitWord != null)
            mThirdDigitWord.setText(randomDigitAsWord);

        randomDigit = number.nextInt(10);
        randomDigitAsWord = getWord(randomDigit);

        if(randomDigitAsWord != null && mFourthDigitWord != null)
            mFourthDigitWord.setText(randomDigitAsWord);


    }

    /**
     * Maps 0 to 9 to the English words shown in the challenge; any other value returns null, which
     * never equals a shown word.
     */
    private String getWord(int digit){
        String digitAsWord = null;
        switch(digit){
            case 0:{
                digitAsWord = "Zero";
                break;
            }
            case 1:{
                digitAsWord = "One";
                break;
            }
            case 2:{
                digitAsWord = "Two";
                break;
            }
            case 3:{
                digitAsWord = "Three";
                break;
            }
            case 4:{
                digitAsWord = "Four";
                break;
            }
            case 5:{
                digitAsWord = "Five";
                break;
            }
            case 6:{
                digitAsWord = "Six";
                break;
            }
            case 7:{
                digitAsWord = "Seven";
                break;
            }
            case 8:{
                digitAsWord = "Eight";
                break;
            }
            case 9:{
                digitAsWord = "Nine";
                break;
            }
        }
        return digitAsWord;
    }

    private void resetEditTextsForEnteringDigits(){
        if(mFirstDigitEntered != null)
            mFirstDigitEntered.setText("");

        if(mSecondDigitEntered != null)
            mSecondDigitEntered.setText("");

        if(mThirdDigitEntered != null)
            mThirdDigitEntered.setText("");

        if(mFourthDigitEntered != null)
            mFourthDigitEntered.setText("");



        // Focusing the first field makes the first tapped digit land there.
        if(mFirstDigitEntered != null)
            mFirstDigitEntered.requestFocus();


    }

    /**
     * Does nothing until every field has text. Each entered text is parsed with Integer.valueOf
     * and turned back into a word with getWord, then compared with the four shown words position
     * by position, so success needs all four to match.
     */
    private void validateAndDismiss(){
        try {
            boolean isCorrect = false;
                // Any empty field ends the method here with no callback, so partial input keeps
                // the dialog open.
                if(mFirstDigitEntered != null && mFirstDigitEntered.getText().toString().length() > 0&&
                    mSecondDigitEntered != null && mSecondDigitEntered.getText().toString().length() > 0 &&
                    mThirdDigitEntered != null && mThirdDigitEntered.getText().toString().length() > 0 &&
                    mFourthDigitEntered != null && mFourthDigitEntered.getText().toString().length() > 0 ){
                // Text that is not a number throws here; the catch below then ends the attempt
                // with no callback and the dialog still open.
                int digit = Integer.valueOf(mFirstDigitEntered.getText().toString());
                String firstEnteredDigitAsWord = getWord(digit);

                digit = Integer.valueOf(mSecondDigitEntered.getText().toString());
                String secondEnteredDigitAsWord = getWord(digit);

                digit = Integer.valueOf(mThirdDigitEntered.getText().toString());
                String thirdEnteredDigitAsWord = getWord(digit);

                    digit = Integer.valueOf(mFourthDigitEntered.getText().toString());
                String fourthEnteredDigitAsWord = getWord(digit);




                if (mFirstDigitWord != null && mSecondDigitWord != null && mThirdDigitWord != null && mFourthDigitWord != null && mFirstDigitWord.getText().toString() != null && mSecondDigitWord.getText().toString() != null && mThirdDigitWord.getText().toString() != null && mFourthDigitWord.getText().toString() != null ) {
                    // Comparison is by exact word, e.g. the shown "Seven" against getWord(7).
                    if (mFirstDigitWord.getText().toString().equals(firstEnteredDigitAsWord) && mSecondDigitWord.getText().toString().equals(secondEnteredDigitAsWord) && mThirdDigitWord.getText().toString().equals(thirdEnteredDigitAsWord)
                            && mFourthDigitWord.getText().toString().equals(fourthEnteredDigitAsWord)
                            ) {
                        isCorrect = true;
                        if (mListener != null) {
                            mListener.parentalCheckStatus(isCorrect);
                        }

                        // Setting the shared flag makes later show() calls skip the challenge.
                        ParentialUtil.setParentalCheckVerified(true);
                        dismiss();
                    } else {
                        // The failure dialog opens before this dialog is dismissed; it is separate
                        // and closes on its own touch or back press.
                        ParentalCheckFailDialog dialog = new ParentalCheckFailDialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialog.show();
                        if (mListener != null) {
                            mListener.parentalCheckStatus(isCorrect);
                        }
                        // A wrong answer clears the flag, so the next show() presents a new
                        // challenge.
                        ParentialUtil.setParentalCheckVerified(false);
                        dismiss();
                    }
                }
                }
        }catch(Exception e){

        }


    }

    /**
     * This is overided method from parent class.
     * Dimiss the dialog when user press Back button
     */
    @Override
    public void onBackPressed() {
        // Default Dialog back handling closes the dialog; no status reaches the listener and the
        // flag is unchanged.
        super.onBackPressed();
    }
    /**
     * Runs validation on key release in any answer field; returning false leaves the event
     * unconsumed so the field still handles the key itself.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_UP){
                validateAndDismiss();
            }
            return false;
        }
    };


}
