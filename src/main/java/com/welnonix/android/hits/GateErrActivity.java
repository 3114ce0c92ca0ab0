/*
 * Shows the gate error for one record and lets the operator choose how to handle it, then returns
 * that choice to the calling activity as a GATEERRORCD integer with RESULT_OK. onCreate passes the
 * HEADID and INFO extras to gateErrSetting. gateErrSetting splits INFO into twelve positional
 * fields, from recvWkTyp to dualFlg. Those fields decide which input and output blocks, rows and
 * buttons are visible, the label text and colours, the button numbering, and the code each button
 * sends before the activity finishes.
 */
package com.welnonix.android.hits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
* そのレコードにおけるGATEの実績のエラー状態によって処理を行う
*/
@SuppressLint("NewApi") public class GateErrActivity extends Activity {
    /**
     * Separator between INFO fields. split treats it as a regex, but it holds no special
     * characters, so it matches literally.
     */
    private static final String responseSeparator = ": :";
    private TextView headId;
    private TextView label1;
    private TextView wkno1;
    private TextView contNo1;
    private TextView label2;
    private TextView wkno2;
    private TextView contNo2;
    private TextView bookNo2;
    private TextView destination;
    private TextView destinationmessage;
    private LinearLayout recv1;
    private LinearLayout recvwknoLinear1;
    private LinearLayout recvcontNoLinear1;
    private LinearLayout delv1;
    private LinearLayout delvwknoLinear1;
    private LinearLayout delvcontNoLinear1;
    private LinearLayout delvbookNoLinear1;
    private Button reAccptButton;
    private Button chgDatButton;
    private Button delvCnclButton;
    /**
     * Base field count. An empty INFO is padded with columSize + 2 separators, and a split needs
     * at least columSize + 3 fields, which is the twelve fields read below.
     */
    private static final int columSize = 9;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gatererr);
        // Either extra may be absent: a null HEADID leaves the header text unchanged, and a null
        // INFO is handled like an empty one.
        Intent intent = getIntent();
        String hitsHeadID = intent.getStringExtra("HEADID");
        String info = intent.getStringExtra("INFO");
        gateErrSetting(hitsHeadID, info);
    }

    /**
    * 画面を設定する
    * @param hitsHeadID ヘッダID
    * @param info inputChkで得られた情報
    */
    private void gateErrSetting(String hitsHeadID, String info) {
        // With no INFO the screen still opens using all-empty fields, so every block and all three
        // buttons end up hidden.
        if(info == null || info.isEmpty()) {
            // 情報がない場合は空の項目で埋める
            StringBuffer buff = new StringBuffer();
            // Eleven separators split into twelve empty strings, exactly the minimum checked
            // below.
            for(int i = 0; i < columSize + 2; i++) {
                buff.append(responseSeparator);
            }
            info = buff.toString();
        }
        // inputChkで得られた情報を区切り文字で分割する
        String[] responseValues = info.split(responseSeparator, -1);
        // The -1 limit keeps trailing empty fields, so empty flags at the end still count. For
        // example, 11 separators yield 12 fields and pass. Fewer fields close the screen without
        // calling setResult, and fields beyond twelve are ignored.
        if(responseValues.length < columSize + 3) {
            // 読み出す項目数に満たない場合は画面を閉じる
            finish();
            return;
        } else {
            // Fields are read strictly by position, so the sender must use this order: input type,
            // number and contNo; output type, number, contNo and booking; message; then the
            // reAccpt, chgDat, delvCncl and dual flags.
            int responseIdx = 0;
            // 応答の各項目を取り出す
            String recvWkTyp = responseValues[responseIdx++];
            String recvWkNo = responseValues[responseIdx++];
            String recvContNo = responseValues[responseIdx++];
            String delvWkTyp = responseValues[responseIdx++];
            String delvWkNo = responseValues[responseIdx++];
            String delvContNo = responseValues[responseIdx++];
            String delvBookNo = responseValues[responseIdx++];
            String errMsg = responseValues[responseIdx++];
            String reAccptFlg = responseValues[responseIdx++];
            String chgDatFlg = responseValues[responseIdx++];
            String delvCnclFlg = responseValues[responseIdx++];
            String dualFlg = responseValues[responseIdx++];

            // Views are looked up only after the field count check, so a rejected INFO never
            // touches the layout.
            headId = (TextView)findViewById(R.id.head);
            // 画面情報を設定
            // 入力種別1
            label1 = (TextView)findViewById(R.id.recvLabel1);
            wkno1 = (TextView) findViewById(R.id.recvWork1);
            contNo1 = (TextView) findViewById(R.id.recvCont1);

            // 出力種別2
            label2 = (TextView) findViewById(R.id.delvLabel1);
            wkno2 = (TextView) findViewById(R.id.delvWork1);
            contNo2 = (TextView) findViewById(R.id.delvCont1);
            bookNo2 = (TextView) findViewById(R.id.delvBook1);
            destination = (TextView) findViewById(R.id.destination);
            destinationmessage = (TextView) findViewById(R.id.destinationmessage);
            recv1 = (LinearLayout)findViewById(R.id.recv1);
            recvwknoLinear1 = (LinearLayout)findViewById(R.id.recvWorkLinear1);
            recvcontNoLinear1 = (LinearLayout)findViewById(R.id.recvContLinear1);
            delv1 = (LinearLayout)findViewById(R.id.delv1);
            delvwknoLinear1 = (LinearLayout) findViewById(R.id.delvWorkLinear1);
            delvcontNoLinear1 = (LinearLayout) findViewById(R.id.delvContLinear1);
            delvbookNoLinear1 = (LinearLayout) findViewById(R.id.delvBookLinear1);

            // ボタン
            reAccptButton = (Button)findViewById(R.id.reAccptButton);
            // The re-accept choice sends code 2.
            reAccptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("GATEERRORCD", 2); // エラーコードを送る
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            // The chgDat choice sends code 1.
            chgDatButton = (Button) findViewById(R.id.chgDatButton);
            chgDatButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("GATEERRORCD", 1); // エラーコードを送る
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // The code sent depends only on the fields captured when the screen was built.
            delvCnclButton = (Button) findViewById(R.id.delvCnclButton);
            delvCnclButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // With an empty dualFlg the code is 5, or 6 when the input type is SI or the
                    // output type is SO; any non-empty dualFlg sends 3. For example, recvWkTyp FI
                    // with delvWkTyp SO and an empty dualFlg gives 6.
                    if(TextUtils.isEmpty(dualFlg)) {
                        int gateErrorCd = 5;
                        // 入力種別がSI、または出力種別がSOの場合
                        if(recvWkTyp.equals("SI") || delvWkTyp.equals("SO")) {
                            gateErrorCd = 6;
                        }
                        intent.putExtra("GATEERRORCD",gateErrorCd ); // GATEエラーコードを送る
                    } else {
                        intent.putExtra("GATEERRORCD", 3); // GATEエラーコードを送る
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            // A null header id keeps the layout's own text.
            if(hitsHeadID != null) {
                headId.setText(hitsHeadID);
            }

            // 入力種別１
            label1.setText(getWkTypName(recvWkTyp));
            // Unknown or empty work types give an empty label and the FI/EI colours, but an empty
            // input type hides this whole block below anyway.
            label1.setBackgroundColor(getWkTypBackColor(recvWkTyp));
            label1.setTextColor(getWkTypColor(recvWkTyp));
            // 荷番
            wkno1.setText(recvWkNo);
            // 荷番が空の場合は欄ごと表示させない
            if(recvWkNo.isEmpty()) {
                // An empty value hides its whole row rather than showing a blank; every number row
                // below follows the same rule.
                recvwknoLinear1.setVisibility(View.GONE);
            } else {
                recvwknoLinear1.setVisibility(View.VISIBLE);
            }
            // 貨物番号
            contNo1.setText(recvContNo);
            // 貨物番号が空の場合は欄ごと表示させない
            if(recvContNo.isEmpty()) {
                recvcontNoLinear1.setVisibility(View.GONE);
            } else {
                recvcontNoLinear1.setVisibility(View.VISIBLE);
            }

            // 入力種別が空の場合は非表示
            if(recvWkTyp.isEmpty()) {
                // The outer input block is hidden by its type alone, even when its numbers are
                // filled.
                recv1.setVisibility(View.GONE);
            } else {
                recv1.setVisibility(View.VISIBLE);
            }

            // 出力種別のラベル
            label2.setText(getWkTypName(delvWkTyp));
            // The output label uses the same type mappings and colours as the input label.
            label2.setBackgroundColor(getWkTypBackColor(delvWkTyp));
            label2.setTextColor(getWkTypColor(delvWkTyp));
            // 荷番
            wkno2.setText(delvWkNo);
            // 荷番が空の場合は欄ごと表示させない
            if(delvWkNo.isEmpty()) {
                delvwknoLinear1.setVisibility(View.GONE);
            } else {
                delvwknoLinear1.setVisibility(View.VISIBLE);
            }
            // 貨物番号
            contNo2.setText(delvContNo);
            // 貨物番号が空の場合は欄ごと表示させない
            if(delvContNo.isEmpty()) {
                delvcontNoLinear1.setVisibility(View.GONE);
            } else {
                delvcontNoLinear1.setVisibility(View.VISIBLE);
            }
            // ブッキングが空の場合は無し
            bookNo2.setText(delvBookNo);
            // The booking row follows the same empty-means-hidden rule.
            if(delvBookNo.isEmpty()) {
                delvbookNoLinear1.setVisibility(View.GONE);
            } else {
                delvbookNoLinear1.setVisibility(View.VISIBLE);
            }
            // メッセージを表示
            destinationmessage.setText(errMsg);
            // 出力種別が空の場合は非表示
            if(delvWkTyp.isEmpty()) {
                // The message is always set; only the output block's visibility depends on
                // delvWkTyp.
                delv1.setVisibility(View.GONE);
            } else {
                delv1.setVisibility(View.VISIBLE);
            }

            // ブッキングが存在する場合ボタンの文字列を変更
            if(!delvBookNo.isEmpty()) {
                // These text replacements must happen before the numbering below, which prepends
                // to whatever text the buttons hold at that point.
                reAccptButton.setText(R.string.reAccptBook);
                chgDatButton.setText(R.string.chgDatBook);
            }
            // dualFlgが空の場合ボタンの文字列を変更
            if(dualFlg.isEmpty()) {
                // An empty dualFlg, which also selects code 5 or 6 in the click handler, switches
                // the cancel button to its other wording.
                delvCnclButton.setText(R.string.delvCnclRecv);
            }

            // 各エラー種別を表示するかどうかを判定し、表示する場合文字列を設定する
            int seq = 0;
            // Visible buttons are numbered in order and hidden ones are skipped. For example, with
            // reAccptFlg empty and the other two flags set, chgDat gets ① and delvCncl gets ②. Any
            // non-empty flag value counts as set.
            if(reAccptFlg.isEmpty()) {
                reAccptButton.setVisibility(View.GONE);
            } else {
                reAccptButton.setText(getSeqName(++seq) + reAccptButton.getText());
            }
            if(chgDatFlg.isEmpty()) {
                chgDatButton.setVisibility(View.GONE);
            } else {
                chgDatButton.setText(getSeqName(++seq) + chgDatButton.getText());
            }
            if(delvCnclFlg.isEmpty()) {
                delvCnclButton.setVisibility(View.GONE);
            } else {
                delvCnclButton.setText(getSeqName(++seq) + delvCnclButton.getText());
            }
        }
    }

    /**
     * ボタンに付ける番号の文字を返す
     * @param i 番号
     * @return 番号を表す文字。1～3以外は空文字
     */
    private String getSeqName(int i) {
        // At most three buttons are numbered, so only 1 to 3 occur; any other value gives no
        // prefix.
        String seqName;
        switch(i) {
            case 1:
                seqName = "①";
                break;
            case 2:
                seqName = "②";
                break;
            case 3:
                seqName = "③";
                break;
            default :
                seqName = "";
                break;
        }
        return seqName;
    }

    /**
     * 荷捌き種別名を取得する
     * @param wkTyp 荷捌種別
     * @return ラベル名
     */
    private String getWkTypName(String wkTyp) {
        String wkTypName;
        // A switch on String throws on null, but the values come from split, which yields no null
        // elements. FI, EI and SI map to the input labels, and FO, EO and SO to the output labels.
        // Anything else, including an empty string, gives an empty name.
        switch(wkTyp) {
            case "FI":
                wkTypName = getString(R.string.recvLabel1);
                break;
            case "EI":
                wkTypName = getString(R.string.recvLabel2);
                break;
            case "SI":
                wkTypName = getString(R.string.recvLabel3);
                break;
            case "FO":
                wkTypName = getString(R.string.delvLabel1);
                break;
            case "EO":
                wkTypName = getString(R.string.delvLabel2);
                break;
            case "SO":
                wkTypName = getString(R.string.delvLabel3);
                break;
            default:
                wkTypName = "";
                break;
        }
        return wkTypName;
    }

    /**
     * 荷捌種別に対応する背景色を返す
     * @param wkTyp 荷捌種別
     * @return 背景色
     */
    private int getWkTypBackColor(String wkTyp) {
        int parseColor;
        // FI and EI share one background, SI and SO share another, and FO and EO share a third;
        // unknown types fall back to the FI/EI value.
        switch(wkTyp) {
            case "FI":
                parseColor = Color.parseColor("#00b050");
                break;
            case "EI":
                parseColor = Color.parseColor("#00b050");
                break;
            case "SI":
                parseColor = Color.parseColor("#ffff00");
                break;
            case "FO":
                parseColor = Color.parseColor("#ff6600");
                break;
            case "EO":
                parseColor = Color.parseColor("#ff6600");
                break;
            case "SO":
                parseColor = Color.parseColor("#ffff00");
                break;
            default:
                parseColor = Color.parseColor("#00b050");
                break;
        }
        return parseColor;
    }

    /**
     * 荷捌種別に対応する文字色を返す
     * @param wkTyp 荷捌種別
     * @return 文字色
     */
    private int getWkTypColor(String wkTyp) {
        int parseColor;
        // SI and SO get #000000 text, and every other type, unknown ones included, gets #ffffff,
        // pairing with the backgrounds from getWkTypBackColor.
        switch(wkTyp) {
            case "FI":
                parseColor = Color.parseColor("#ffffff");
                break;
            case "EI":
                parseColor = Color.parseColor("#ffffff");
                break;
            case "SI":
                parseColor = Color.parseColor("#000000");
                break;
            case "FO":
                parseColor = Color.parseColor("#ffffff");
                break;
            case "EO":
                parseColor = Color.parseColor("#ffffff");
                break;
            case "SO":
                parseColor = Color.parseColor("#000000");
                break;
            default:
                parseColor = Color.parseColor("#ffffff");
                break;
        }
        return parseColor;
    }
}
