/*
 * A practice screen that loads one category of questions from the local SQLite "question" table
 * into an in-memory Exam array and shows one question at a time. Single-choice and true/false
 * questions use radio buttons, and multiple-choice questions use check boxes with a submit button.
 * ExamID is a 1-based cursor into _allExams that every listener shares. Swipes, the answer-card
 * grid and timer messages move it, then repaint through onpaint or onMultiPaint, chosen by
 * MultiState. A wrong answer adds the question to the "errors" table if it is absent, and a right
 * answer removes it. GetExamTable must run before any paint, because it fills _allExams and sets
 * MultiState.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrara.coalsecond.Exam.Exam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LearnOptions extends Activity {

    /**
     * Read from the "txtTitle" extra; GetExamTable switches on it to pick the question type and
     * query filter.
     */
    private String ExamType;// 考试类型
    /**
     * Role read from preferences; "负责人" and "管理人员" query a fixed WorkName, and any other role uses
     * the user's own WorkName.
     */
    private String CenterName;// 角色
    /**
     * Read from the "examtype" extra; questions are loaded only when it equals "在线学习".
     */
    private String ExamGroup;// 考试分组

    /**
     * checkteam holds the check boxes and radioteam the radio buttons; GetExamTable shows one and
     * hides the other. ExamCard receives the swipe gestures.
     */
    private View checkteam, radioteam, ExamCard;// 布局
    private Button left_btn;// 返回
    private TextView txt_tipinfo, txt_content;// 提示信息，题目
    private RadioGroup radios, radioGroup1;// 单选组，工具栏
    private RadioButton radioA, radioB, radioC, radioD, radioE, radioF;// 单选按钮
    private RadioButton radio1, radio4;// 查看详解，答题卡
    private CheckBox chk_A, chk_B, chk_C, chk_D, chk_E, chk_F;// 多选
    /**
     * Each holds its letter while its box is ticked, else "". Concatenating them in A..F order
     * gives a sorted answer string, e.g. A and C ticked gives "AC".
     */
    private String str_chk_A, str_chk_B, str_chk_C, str_chk_D, str_chk_E,
            str_chk_F;// 多选，选择状态
    private Button submit;// 提交按钮

    /**
     * The current question number, starting at 1; the array index is always ExamID - 1, so the
     * valid range is 1 to _allExams.length.
     */
    private int ExamID = 1;// 考试题目针对索引key
    /**
     * Filled by GetExamTable. Each entry keeps the user's answer in useranswer and sets state to 1
     * once it has been answered.
     */
    private Exam[] _allExams;// 自定义类Exams,存储选项

    /**
     * Opened in onCreate before GetExamTable queries it, and closed in onDestroy.
     */
    SQLiteDatabase db;// sqlite数据库变量
    private String WorkName;// 全局行业WorkName查询
    private SharedPreferences preferences;// 全局变量

    /**
     * While true, paints show the correct answer as the selection, and radio or submit answers are
     * not recorded.
     */
    private Boolean tipInfoState;// 多选和单选查看详解的状态
    /**
     * Assigned only in GetExamTable, so it holds a value only after a matching ExamType has been
     * loaded.
     */
    private Boolean MultiState;// 多选标签(是否是多选)

    /**
     * Shared Timer; its tasks run on a background thread and only post messages to handler, which
     * does the UI work.
     */
    private Timer timer;// 启动查看其他题，计数器
    private MyTimerTask task;
    private Handler handler;
    private ClearTimerTask Ctask;// 点击的拖动清除RadioForm选项框

    /**
     * Built from the str_chk fields when submit is pressed.
     */
    private String str_answer;// 多选用户实时状态
    /**
     * The x position of the last ACTION_DOWN, compared on ACTION_UP to detect a swipe.
     */
    private float startX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views first, then the handler and timer, then the database, then
        // preferences (read by GetExamTable), then loading and painting, and listeners last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);

        // The extras must carry both keys; ExamGroup is compared with equals below, so a missing
        // "examtype" value cannot pass that check.
        Bundle bundle = this.getIntent().getExtras();
        ExamGroup = bundle.getString("examtype");// 练习分组
        ExamType = bundle.getString("txtTitle");// 标题名

        Init();// 控件初始化
        HandlerMothd();// 定时切题
        // The same connection serves the question load and the later reads and writes to the
        // "errors" table.
        db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);

        // 获取用户全局变量
        preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
        // WorkName is also written into every new "errors" row.
        WorkName = preferences.getString("WorkName", "");// 全局行业WorkName查询
        CenterName = preferences.getString("CenterName", "");

        // For any other group, _allExams and MultiState are never set before the paint below.
        if (ExamGroup.equals("在线学习")) {
            // 根据考试分组，获取相应的习题,多选为true，非多选为false
            GetExamTable();
        }

        // 多选绘制
        if (MultiState)
            onMultiPaint();
        else
            onpaint();

        // 调转到上一级主页面
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to LearnActivity by starting it again and finishing this screen, the
                // same as the back key.
                Intent i = new Intent(LearnOptions.this, LearnActivity.class);
                startActivity(i);
                finish();
            }
        });

        // 左右滑动控制查看下一题
        ExamCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only ACTION_DOWN and ACTION_UP matter; move events are ignored, so only
                        // the net displacement counts.
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 上一题，已经是第一题则提示
                        if (event.getX() - startX > 50) {
                            if (ExamID > 1) {
                                // clearCheck makes the radio listener fire with id -1. That maps
                                // to the blank answer " ", so nothing is recorded for the question
                                // being left.
                                radios.clearCheck();
                                txt_tipinfo.setText("");
                                txt_tipinfo.setVisibility(View.INVISIBLE);
                                // Cancelling the pending auto-advance stops it from moving ExamID
                                // a second time after this manual move.
                                if (task != null)
                                    task.cancel();
                                ExamID = ExamID - 1;
                                // In detail mode the new question is painted with its right answer
                                // selected instead of the user's.
                                if (tipInfoState)
                                    tipInfoAnswer();
                                else if (MultiState)
                                    onMultiPaint();
                                else
                                    onpaint();
                            } else {
                                Toast.makeText(LearnOptions.this, "第一题",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // 下一题
                        if (startX - event.getX() > 50) {
                            // ExamID equals the array length only on the last question, so "next"
                            // stops there.
                            if (ExamID != _allExams.length) {
                                radios.clearCheck();
                                txt_tipinfo.setText("");
                                txt_tipinfo.setVisibility(View.INVISIBLE);
                                if (task != null)
                                    task.cancel();
                                ExamID = ExamID + 1;
                                if (tipInfoState)
                                    tipInfoAnswer();
                                else if (MultiState)
                                    onMultiPaint();
                                else
                                    onpaint();
                            } else {
                                Toast.makeText(LearnOptions.this, "最后一题", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning true claims the gesture, so ACTION_UP is delivered after ACTION_DOWN.
                return true;
            }
        });

        // 单选事件
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Maps the checked button to a letter, then records and grades the answer, or in
            // detail mode only shows the result.
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Stays " " for id -1 (from clearCheck); after trim it is empty, so the recording
                // branches below skip it.
                String userAswer = " ";

                switch (checkedId) {
                    case R.id.radioA:
                        // The text is "A.  " plus the option, so substring(2) trimmed is the
                        // option itself. For true/false questions the label decides the letter:
                        // "正确" maps to "A" and "错误" maps to "B", whichever button shows it.
                        if (radioA.getText().toString().substring(2).trim().equals("正确"))
                            userAswer = "A";
                        else if (radioA.getText().toString().substring(2).trim().equals("错误"))
                            userAswer = "B";
                        else
                            userAswer = "A";
                        break;
                    case R.id.radioB:
                        // Example: radioB showing "B.  正确" gives "  正确", trimmed to "正确", so
                        // userAswer becomes "A".
                        if (radioB.getText().toString().substring(2).trim().equals("正确"))
                            userAswer = "A";
                        else if (radioB.getText().toString().substring(2).trim().equals("错误"))
                            userAswer = "B";
                        else
                            userAswer = "B";
                        break;
                    case R.id.radioC:
                        userAswer = "C";
                        break;
                    case R.id.radioD:
                        userAswer = "D";
                        break;
                    case R.id.radioE:
                        userAswer = "E";
                        break;
                    case R.id.radioF:
                        userAswer = "F";
                        break;
                    default:
                        break;
                }

                // 首次处理,未作答
                if (_allExams[ExamID - 1].state == 0 && tipInfoState == false) {
                    String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
                    if (userAswer.trim().equals("") == false) {
                        _allExams[ExamID - 1].useranswer = userAswer;
                        _allExams[ExamID - 1].state = 1;
                        if (userAswer.equals(rightAnswer)) {
                            txt_tipinfo.setText("");
                            txt_tipinfo.setVisibility(View.INVISIBLE);
                            // 删除错题
                            Cursor c = db.query("errors", null, "questionId=?", new String[]{_allExams[ExamID - 1].questionId}, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                db.delete("errors", "questionId=?",
                                        new String[]{_allExams[ExamID - 1].questionId});
                            }
                            c.close();

                            // 如果不是最后一题，延时1秒做下一题切换处理，否则就弹出提示语
                            if (ExamID != _allExams.length) {
                                // 首先清除CLearCheck选中状态，再加载下一题
                                Ctask = new ClearTimerTask();
                                timer.schedule(Ctask, 950);
                                // 自动跳转到下一题
                                task = new MyTimerTask();
                                timer.schedule(task, 1000);
                            } else {
                                Toast.makeText(LearnOptions.this, "最后一题", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            txt_tipinfo.setVisibility(View.VISIBLE);
                            txt_tipinfo.setText("正确答案：" + rightAnswer);

                            // 添加错题集
                            ContentValues values = new ContentValues();
                            // The row is added only if none exists for this questionId, so each
                            // question appears in "errors" at most once.
                            Cursor c = db.query("errors", null, "questionId=?", new String[]{_allExams[ExamID - 1].questionId}, null, null, null);
                            boolean signal = true;
                            if (c != null && c.moveToNext()) {
                                signal = false;
                            }
                            if (signal) {
                                values.put("questionId", _allExams[ExamID - 1].questionId);
                                values.put("WorkName", WorkName);
                                values.put("type", _allExams[ExamID - 1].type);
                                db.insert("errors", null, values);// 插入
                                values.clear();// 数据清空
                            }
                            c.close();// 关闭数据游标
                        }
                    }
                } else if (_allExams[ExamID - 1].state == 1 && tipInfoState == false) {
                    // 已作答，再次选择
                    String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
                    if (userAswer.trim().equals("") == false) {
                        _allExams[ExamID - 1].useranswer = userAswer;
                        _allExams[ExamID - 1].state = 1;
                        if (userAswer.equals(rightAnswer)) {
                            txt_tipinfo.setText("");
                            txt_tipinfo.setVisibility(View.INVISIBLE);
                            // 删除错题
                            Cursor c = db.query("errors", null, "questionId=?", new String[]{_allExams[ExamID - 1].questionId}, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                db.delete("errors", "questionId=?",
                                        new String[]{_allExams[ExamID - 1].questionId});
                            }
                            c.close();
                            // On the last question a right answer only shows the toast.
                            if (ExamID == _allExams.length) {
                                Toast.makeText(LearnOptions.this, "最后一题", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            txt_tipinfo.setVisibility(View.VISIBLE);
                            txt_tipinfo.setText("正确答案：" + rightAnswer);
                            // 添加错题集
                            ContentValues values = new ContentValues();
                            Cursor c = db.query("errors", null, "questionId=?", new String[]{_allExams[ExamID - 1].questionId}, null, null, null);
                            boolean signal = true;
                            if (c != null && c.moveToNext()) {
                                signal = false;
                            } else {
                                signal = true;
                            }
                            if (signal) {
                                values.put("questionId", _allExams[ExamID - 1].questionId);
                                values.put("WorkName", WorkName);
                                values.put("type", _allExams[ExamID - 1].type);
                                db.insert("errors", null, values);// 插入
                                values.clear();// 数据清空
                            }
                            c.close();// 关闭数据游标
                        }
                    }
                } else if (_allExams[ExamID - 1].state == 1) {
                    // 查看详解状态下，只显示已作答的结果
                    String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
                    String userAnswer = _allExams[ExamID - 1].useranswer;
                    if (userAnswer.equals(rightAnswer)) {
                        txt_tipinfo.setText("");
                        txt_tipinfo.setVisibility(View.INVISIBLE);
                    } else {
                        txt_tipinfo.setVisibility(View.VISIBLE);
                        txt_tipinfo.setText("正确答案：" + rightAnswer);
                    }
                }
            }
        });

        // 查看详解和答题卡
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        // Each tap on radio1 flips detail mode and changes its label between
                        // "收起详解" and "查看详解".
                        tipInfoState = !tipInfoState;
                        if (tipInfoState) {
                            radio1.setText("收起详解");
                            tipInfoAnswer();// 显示答案
                        } else {
                            radio1.setText("查看详解");
                            txt_tipinfo.setVisibility(View.INVISIBLE);
                        }
                        // A RadioGroup reports only changes of the checked id, so both toolbar
                        // buttons are unchecked here so the next tap on either one fires again.
                        radioGroup1.clearCheck();
                        ((RadioButton) radioGroup1.findViewById(R.id.radio1))
                                .setChecked(false);
                        ((RadioButton) radioGroup1.findViewById(R.id.radio4))
                                .setChecked(false);
                        break;
                    case R.id.radio4:
                        // 弹出答题卡
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LearnOptions.this);
                        builder.setTitle("答题卡");
                        final View AnswerCard = LayoutInflater.from(LearnOptions.this).inflate(
                                R.layout.answercard, null);
                        builder.setView(AnswerCard);
                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        GridView gr = (GridView) AnswerCard
                                .findViewById(R.id.GridView1);

                        BaseAdapter adapter = new BaseAdapter() {
                            @Override
                            // 获得单元格
                            public View getView(int position, View convertView, ViewGroup parent) {
                                TextView text = new TextView(LearnOptions.this);
                                Resources res = getResources();
                                text.setWidth((int) res.getDimension(R.dimen.text_width));
                                text.setHeight((int) res.getDimension(R.dimen.text_height));
                                text.setGravity(Gravity.CENTER);
                                text.setText(String.valueOf(position + 1));
                                TypedArray icons = res
                                        .obtainTypedArray(R.array.plain_arr);

                                // The cell color follows state and an exact string match of
                                // useranswer against answer.
                                if (_allExams[position].state == 1) { // 答错和答对

                                    if (position == ExamID - 1) {
                                        // 现在选中的题
                                        if (_allExams[position].useranswer
                                                .equals(_allExams[position].answer)) { // 正确

                                            text.setBackground(icons
                                                    .getDrawable(5));
                                        } else {// 错误
                                            text.setBackground(icons
                                                    .getDrawable(4));
                                        }
                                    } else { // 非选中题
                                        if (_allExams[position].useranswer.equals(_allExams[position].answer)) { // 正确

                                            text.setBackground(icons
                                                    .getDrawable(2));
                                        } else {// 错误

                                            text.setBackground(icons
                                                    .getDrawable(1));
                                        }
                                    }
                                } else {// 未答题
                                    if (position == ExamID - 1) {
                                        text.setBackground(icons.getDrawable(3));
                                    } else {
                                        text.setBackground(icons.getDrawable(0));
                                    }
                                }
                                // A TypedArray must be recycled after use; the drawables are read
                                // before this call.
                                icons.recycle();
                                return text;
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public Object getItem(int position) {
                                // Items are the Exam objects themselves, and ids are the 0-based
                                // positions.
                                return _allExams[position];
                            }

                            @Override
                            // 获取总数
                            public int getCount() {
                                return _allExams.length;
                            }
                        };

                        gr.setAdapter(adapter);

                        gr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping a cell does the same reset as a swipe, then jumps
                                // straight to that question. The grid position is 0-based, hence
                                // +1.
                                radios.clearCheck();
                                txt_tipinfo.setText("");
                                txt_tipinfo.setVisibility(View.INVISIBLE);
                                if (task != null)
                                    task.cancel();
                                ExamID = position + 1;// 获得点击按钮的位置
                                // This repaint uses onpaint or onMultiPaint even when detail mode
                                // is on.
                                if (MultiState)
                                    onMultiPaint();
                                else
                                    onpaint();
                                dialog.dismiss();
                            }
                        });
                        ((RadioButton) radioGroup1.findViewById(R.id.radio1)).setChecked(false);
                        ((RadioButton) radioGroup1.findViewById(R.id.radio4)).setChecked(false);
                        break;
                }
            }
        });

        // 多选提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The letters are always concatenated in A..F order, so the result compares
                // exactly with the stored answer. For example, ticking C then A still gives "AC".
                str_answer = str_chk_A + str_chk_B + str_chk_C + str_chk_D
                        + str_chk_E + str_chk_F;
                str_answer = str_answer.trim();
                String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
                // If nothing is ticked, or the ticks show the answer in detail mode, the
                // submission is ignored and the question stays in its current state.
                if (str_answer.trim().equals("") == false && tipInfoState == false) {
                    _allExams[ExamID - 1].useranswer = str_answer;
                    _allExams[ExamID - 1].state = 1;
                    // The match is exact, so any extra or missing letter counts as wrong.
                    if (str_answer.equals(rightAnswer)) {
                        txt_tipinfo.setText("");
                        txt_tipinfo.setVisibility(View.INVISIBLE);
                        // 删除错题
                        Cursor c = db.query("errors", null, "questionId=?", new String[]{_allExams[ExamID - 1].questionId}, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            db.delete("errors", "questionId=?",
                                    new String[]{_allExams[ExamID - 1].questionId});
                        }
                        c.close();

                        // 如果不是最后一题，延时1秒做下一题切换处理，否则就弹出提示语
                        if (ExamID != _allExams.length) {
                            // 自动跳转到下一题
                            if (task != null)
                                task.cancel();
                            task = new MyTimerTask();
                            timer.schedule(task, 1000);
                        } else {
                            Toast.makeText(LearnOptions.this, "最后一题",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        txt_tipinfo.setVisibility(View.VISIBLE);
                        txt_tipinfo.setText("正确答案：" + rightAnswer);
                        // 添加错题集
                        ContentValues values = new ContentValues();
                        // As with radio answers, the question is added to "errors" only if it is
                        // not already there.
                        Cursor c = db.query("errors", null, "questionId=?", new String[]{_allExams[ExamID - 1].questionId}, null, null, null);
                        boolean signal = true;
                        if (c != null && c.moveToNext()) {
                            signal = false;
                        }
                        if (signal) {
                            values.put("questionId",
                                    _allExams[ExamID - 1].questionId);
                            values.put("WorkName", WorkName);
                            values.put("type", _allExams[ExamID - 1].type);
                            db.insert("errors", null, values);// 插入
                            values.clear();// 数据清空
                        }
                        c.close();// 关闭数据游标
                    }
                    if (ExamID == _allExams.length)
                        Toast.makeText(LearnOptions.this, "最后一题", Toast.LENGTH_SHORT)
                                .show();
                }
            }
        });

        // 多选状态的收集【A】
        chk_A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_chk_A = "A";
                } else {
                    str_chk_A = "";
                }
            }
        });
        // 多选状态的收集【B】
        chk_B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_chk_B = "B";
                } else {
                    str_chk_B = "";
                }
            }
        });
        // 多选状态的收集【C】
        chk_C.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_chk_C = "C";
                } else {
                    str_chk_C = "";
                }
            }
        });
        // 多选状态的收集【D】
        chk_D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_chk_D = "D";
                } else {
                    str_chk_D = "";
                }
            }
        });
        // 多选状态的收集【E】
        chk_E.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_chk_E = "E";
                } else {
                    str_chk_E = "";
                }
            }
        });
        // 多选状态的收集【F】
        chk_F.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    str_chk_F = "F";
                } else {
                    str_chk_F = "";
                }
            }
        });

    }

    // 为Gridview填充item数据
    private List<Map<String, Object>> GetCard() {
        // 每道题一项，内容为题号
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (int i = 0; i < _allExams.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", i + 1);
            dataList.add(map);
        }
        return dataList;
    }

    // 初始化元素
    public void Init() {
        left_btn = (Button) findViewById(R.id.left_btn);
        checkteam = findViewById(R.id.checkteam);
        radioteam = findViewById(R.id.radioteam);
        ExamCard = findViewById(R.id.examcard);

        txt_tipinfo = (TextView) findViewById(R.id.txt_tipinfo);
        txt_content = (TextView) findViewById(R.id.txt_content);

        // 单选
        radios = (RadioGroup) findViewById(R.id.radios);
        radioA = (RadioButton) findViewById(R.id.radioA);
        radioB = (RadioButton) findViewById(R.id.radioB);
        radioC = (RadioButton) findViewById(R.id.radioC);
        radioD = (RadioButton) findViewById(R.id.radioD);
        radioE = (RadioButton) findViewById(R.id.radioE);
        radioF = (RadioButton) findViewById(R.id.radioF);
        // 工具栏：查看详解，答题卡
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        // 多选
        chk_A = (CheckBox) findViewById(R.id.ckb_A);
        chk_B = (CheckBox) findViewById(R.id.ckb_B);
        chk_C = (CheckBox) findViewById(R.id.ckb_C);
        chk_D = (CheckBox) findViewById(R.id.ckb_D);
        chk_E = (CheckBox) findViewById(R.id.ckb_E);
        chk_F = (CheckBox) findViewById(R.id.ckb_F);

        // These start as "" rather than null, because concatenating a null String in submit would
        // insert the text "null".
        str_chk_A = "";
        str_chk_B = "";
        str_chk_C = "";
        str_chk_D = "";
        str_chk_E = "";
        str_chk_F = "";

        submit = (Button) findViewById(R.id.btn_submit);

        // Detail mode always starts off, and the hint stays hidden until an answer or detail mode
        // shows it.
        tipInfoState = false;
        txt_tipinfo.setVisibility(View.INVISIBLE);
    }

    // 定时器方法启动
    public void HandlerMothd() {
        // The Handler is created here on the main thread, so handleMessage runs there and may
        // touch views. The TimerTasks run on the Timer thread and only post messages.
        timer = new Timer();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 0 advances one question. It is scheduled only when the current question
                // is not the last, so ExamID stays within range.
                if (msg.what == 0) {
                    ExamID++;

                    if (MultiState)
                        onMultiPaint();
                    else
                        onpaint();

                    // The task has already run; cancelling and nulling it means later swipes or
                    // submits find no pending advance.
                    if (timer != null && task != null) {
                        task.cancel();// 将原任务从队列中移除
                        task = null;
                    }
                } else if (msg.what == 1) {
                    // 在选中下一题时，作答的选中状态清除
                    radios.clearCheck();
                    if (timer != null && Ctask != null) {
                        Ctask.cancel();// 将原任务从队列中移除
                        Ctask = null;
                    }
                }
            }
        };
    }

    // 关于练习以及待查表的获取
    public void GetExamTable() {
        Cursor c = null;
        String worktype = "";
        switch (CenterName) {
            case "负责人":
                worktype = "煤炭生产经营单位";
                break;
            case "管理人员":
                worktype = "煤炭生产经营单位";
                break;
            default:
                worktype = WorkName;
                break;
        }
        switch (ExamType) {
            case "判断题":
                MultiState = false;// 隐藏多选提交按钮，显示单选按钮
                submit.setVisibility(View.INVISIBLE);
                checkteam.setVisibility(View.INVISIBLE);
                radioteam.setVisibility(View.VISIBLE);
                c = db.query("question", null, "WorkName=? and type=?", new String[]{worktype, String.valueOf(2)}, null, null, null);
                break;
            case "单选题":
                MultiState = false;// 隐藏多选提交按钮，显示单选按钮
                submit.setVisibility(View.INVISIBLE);
                checkteam.setVisibility(View.INVISIBLE);
                radioteam.setVisibility(View.VISIBLE);
                c = db.query("question", null, "WorkName=? and type=?", new String[]{worktype, String.valueOf(0)}, null, null, null);
                break;
            case "多选题":
                MultiState = true;// 显示多选提交按钮，隐藏单选按钮
                radioteam.setVisibility(View.INVISIBLE);
                checkteam.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                c = db.query("question", null, "WorkName=? and type=?", new String[]{worktype, String.valueOf(1)}, null, null, null);
                break;
            case "正确题":
                MultiState = false;// 隐藏多选提交按钮，显示单选按钮
                submit.setVisibility(View.INVISIBLE);
                checkteam.setVisibility(View.INVISIBLE);
                radioteam.setVisibility(View.VISIBLE);
                c = db.query("question", null, "WorkName=? and type=? and answer=?", new String[]{worktype, String.valueOf(2), "A"}, null, null, null);
                break;
            case "错误题":
                MultiState = false;// 隐藏多选提交按钮，显示单选按钮
                submit.setVisibility(View.INVISIBLE);
                checkteam.setVisibility(View.INVISIBLE);
                radioteam.setVisibility(View.VISIBLE);
                c = db.query("question", null, "WorkName=? and type=? and answer=?", new String[]{worktype, String.valueOf(2), "B"}, null, null, null);
                break;
        }
        // An empty result makes moveToFirst false, so _allExams is left unassigned.
        if (c != null && c.moveToFirst()) {
            _allExams = new Exam[c.getCount()];
            for (int i = 0; i < c.getCount(); i++) {
                // The type column is read as text and parsed to an integer. A non-numeric value
                // would make valueOf throw.
                Integer type = Integer.valueOf(c.getString(c.getColumnIndex("type")));
                String A = c.getString(c.getColumnIndex("A"));
                String B = c.getString(c.getColumnIndex("B"));

                switch (type) {
                    // True/false options are stored as the letters "A"/"B" and shown as "正确"/"错误".
                    // The radio listener maps those labels back to letters.
                    case 2:// 判断题，选项A/B显示为正确/错误
                        if (A.equals("A"))
                            A = "正确";
                        else if (A.equals("B"))
                            A = "错误";
                        if (B.equals("A"))
                            B = "正确";
                        else if (B.equals("B"))
                            B = "错误";
                        break;
                }

                // The cursor is read row by row in query order. ID is the 1-based position, and
                // useranswer starts as " ", which trims to empty. state is not assigned here.
                _allExams[i] = new Exam();
                _allExams[i].ID = i + 1;
                _allExams[i].questionId = c.getString(c.getColumnIndex("questionId"));
                _allExams[i].content = c.getString(c.getColumnIndex("content"));
                _allExams[i].A = A;
                _allExams[i].B = B;
                _allExams[i].C = c.getString(c.getColumnIndex("C"));
                _allExams[i].D = c.getString(c.getColumnIndex("D"));
                _allExams[i].E = c.getString(c.getColumnIndex("E"));
                _allExams[i].F = c.getString(c.getColumnIndex("F"));
                _allExams[i].answer = c.getString(c.getColumnIndex("answer"));
                _allExams[i].useranswer = " ";
                _allExams[i].type = type;
                _allExams[i].kind = Integer.valueOf(c.getString(c.getColumnIndex("kind")));
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();// 关闭数据游标
    }

    /**
     * Paints the current radio question and updates the counter, e.g. "3/20". It then restores any
     * saved answer and its hint.
     */
    public void onpaint() {
        radio4.setText(ExamID + "/" + _allExams.length);
        int id = ExamID - 1;

        // The option fields are dereferenced here, so each must be non-null.
        String A = _allExams[id].A.toString();
        String B = _allExams[id].B.toString();
        String C = _allExams[id].C.toString();
        String D = _allExams[id].D.toString();
        String E = _allExams[id].E.toString();
        String F = _allExams[id].F.toString();

        String state = _allExams[id].state.toString();
        String useranswer = _allExams[id].useranswer.toString().trim();

        // 绑定考试题专属信息
        signalBindExam();

        // 判断单选框 后台所提供的数据，有则显示，无则隐藏
        JudgeSignalAnswer(A, B, C, D, E, F);

        // 判断用户已装的数据是否存在，存在，则表示那个状态已被选中
        if (state.equals("1")) {
            // Checking the saved button fires the radio listener's answered branch. That
            // re-records the same letter and leaves the "errors" table as it was.
            signalAnswer(useranswer);// 单选事件
            String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
            if (useranswer.trim().equals("") == false) {
                if (useranswer.equals(rightAnswer)) {
                    txt_tipinfo.setText("");
                    txt_tipinfo.setVisibility(View.INVISIBLE);
                } else {
                    txt_tipinfo.setVisibility(View.VISIBLE);
                    txt_tipinfo.setText("正确答案：" + rightAnswer);
                }
            }
        }
    }

    public void signalBindExam() {
        // Clearing first keeps the previous question's selection from showing on this one; the
        // listener sees id -1 and records nothing.
        radios.clearCheck();
        txt_content.setText(_allExams[ExamID - 1].content.toString());
        // The "A.  " prefix is what the radio listener strips with substring(2).
        radioA.setText("A.  " + _allExams[ExamID - 1].A.toString());
        radioB.setText("B.  " + _allExams[ExamID - 1].B.toString());
        radioC.setText("C.  " + _allExams[ExamID - 1].C.toString());
        radioD.setText("D.  " + _allExams[ExamID - 1].D.toString());
        radioE.setText("E.  " + _allExams[ExamID - 1].E.toString());
        radioF.setText("F.  " + _allExams[ExamID - 1].F.toString());
    }

    //单选目标按钮选中设置checked为true
    public void signalAnswer(String useranswer) {
        // Any value other than a single letter A-F, such as "" for an unanswered question, checks
        // nothing.
        switch (useranswer) {
            case "A":
                radioA.setChecked(true);
                break;
            case "B":
                radioB.setChecked(true);
                break;
            case "C":
                radioC.setChecked(true);
                break;
            case "D":
                radioD.setChecked(true);
                break;
            case "E":
                radioE.setChecked(true);
                break;
            case "F":
                radioF.setChecked(true);
                break;
        }
    }

    // 判断单选框 后台所提供的数据，有则显示，无则隐藏
    public void JudgeSignalAnswer(String A, String B, String C, String D, String E, String F) {
        // An empty option hides its button. INVISIBLE keeps the button's space in the layout.
        if (A.equals("") || A.equals(null))
            radioA.setVisibility(View.INVISIBLE);
        else
            radioA.setVisibility(View.VISIBLE);

        if (B.equals("") || B.equals(null))
            radioB.setVisibility(View.INVISIBLE);
        else
            radioB.setVisibility(View.VISIBLE);

        if (C.equals("") || C.equals(null))
            radioC.setVisibility(View.INVISIBLE);
        else
            radioC.setVisibility(View.VISIBLE);

        if (D.equals("") || D.equals(null))
            radioD.setVisibility(View.INVISIBLE);
        else
            radioD.setVisibility(View.VISIBLE);

        if (E.equals("") || E.equals(null))
            radioE.setVisibility(View.INVISIBLE);
        else
            radioE.setVisibility(View.VISIBLE);

        if (F.equals("") || F.equals(null))
            radioF.setVisibility(View.INVISIBLE);
        else
            radioF.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as onpaint, for the check-box panel; the saved answer is a letter string such as
     * "ACD".
     */
    public void onMultiPaint() {
        radio4.setText(ExamID + "/" + _allExams.length);
        int id = ExamID - 1;

        String A = _allExams[id].A.toString();
        String B = _allExams[id].B.toString();
        String C = _allExams[id].C.toString();
        String D = _allExams[id].D.toString();
        String E = _allExams[id].E.toString();
        String F = _allExams[id].F.toString();

        String state = _allExams[id].state.toString();
        String useranswer = _allExams[id].useranswer.toString().trim();

        // 绑定多选专属信息
        multiBindExam();

        // 判断多选框 后台所提供的数据，有则显示，无则隐藏
        JudgeMultiAnswer(A, B, C, D, E, F);

        // 判断用户已装的数据是否存在，存在，则表示那个状态已被选中
        if (state.equals("1")) {
            multiAnswer(useranswer);// 多选事件
            String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
            if (useranswer.trim().equals("") == false) {
                if (useranswer.equals(rightAnswer)) {
                    txt_tipinfo.setText("");
                    txt_tipinfo.setVisibility(View.INVISIBLE);
                } else {
                    txt_tipinfo.setVisibility(View.VISIBLE);
                    txt_tipinfo.setText("正确答案：" + rightAnswer);
                }
            }
        }

    }

    public void multiBindExam() {
        // Unchecking all boxes first also resets every str_chk field through the listeners, before
        // the saved or right answer is ticked again.
        chk_A.setChecked(false);
        chk_B.setChecked(false);
        chk_C.setChecked(false);
        chk_D.setChecked(false);
        chk_E.setChecked(false);
        chk_F.setChecked(false);

        txt_content.setText(_allExams[ExamID - 1].content.toString());
        chk_A.setText("A.  " + _allExams[ExamID - 1].A.toString());
        chk_B.setText("B.  " + _allExams[ExamID - 1].B.toString());
        chk_C.setText("C.  " + _allExams[ExamID - 1].C.toString());
        chk_D.setText("D.  " + _allExams[ExamID - 1].D.toString());
        chk_E.setText("E.  " + _allExams[ExamID - 1].E.toString());
        chk_F.setText("F.  " + _allExams[ExamID - 1].F.toString());
    }

    //多选目标按钮选中设置checked为true,useranswer格式为ABCDEF字符串型
    public void multiAnswer(String useranswer) {
        // Ticks one box per letter: "ACD" ticks A, C and D. Other characters are ignored, and
        // boxes are never unchecked here.
        char[] chars = useranswer.trim().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char OneAnswer = chars[i];
            switch (OneAnswer) {
                case 'A':
                    chk_A.setChecked(true);
                    break;
                case 'B':
                    chk_B.setChecked(true);
                    break;
                case 'C':
                    chk_C.setChecked(true);
                    break;
                case 'D':
                    chk_D.setChecked(true);
                    break;
                case 'E':
                    chk_E.setChecked(true);
                    break;
                case 'F':
                    chk_F.setChecked(true);
                    break;
            }
        }
    }

    // 判断多选框 后台所提供的数据，有则显示，无则隐藏
    public void JudgeMultiAnswer(String A, String B, String C, String D, String E, String F) {
        // Same hiding rule as JudgeSignalAnswer, applied to the check boxes.
        if (A.equals("") || A.equals(null))
            chk_A.setVisibility(View.INVISIBLE);
        else
            chk_A.setVisibility(View.VISIBLE);

        if (B.equals("") || B.equals(null))
            chk_B.setVisibility(View.INVISIBLE);
        else
            chk_B.setVisibility(View.VISIBLE);

        if (C.equals("") || C.equals(null))
            chk_C.setVisibility(View.INVISIBLE);
        else
            chk_C.setVisibility(View.VISIBLE);

        if (D.equals("") || D.equals(null))
            chk_D.setVisibility(View.INVISIBLE);
        else
            chk_D.setVisibility(View.VISIBLE);

        if (E.equals("") || E.equals(null))
            chk_E.setVisibility(View.INVISIBLE);
        else
            chk_E.setVisibility(View.VISIBLE);

        if (F.equals("") || F.equals(null))
            chk_F.setVisibility(View.INVISIBLE);
        else
            chk_F.setVisibility(View.VISIBLE);
    }

    // 提醒用户,判断是否正确
    public void AlertUserAnswer(String userAnswer) {
        // Grades a single-choice answer without timers or the "errors" table. A right answer moves
        // to the next question and repaints at once, except on the last, which shows a toast.
        String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
        if (userAnswer.trim().equals("") == false) {
            _allExams[ExamID - 1].useranswer = userAnswer;
            _allExams[ExamID - 1].state = 1;
            if (userAnswer.equals(rightAnswer)) {
                txt_tipinfo.setText("");
                txt_tipinfo.setVisibility(View.INVISIBLE);
                if (ExamID != _allExams.length) {
                    ExamID++;
                    onpaint();
                } else {
                    Toast.makeText(LearnOptions.this, "最后一题",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                txt_tipinfo.setVisibility(View.VISIBLE);
                txt_tipinfo.setText("正确答案：" + rightAnswer);
            }
        }
    }

    // 用户点击查看详解，显示正确答案
    public void tipInfoAnswer() {
        // Paints the current question with its right answer as the selection and shows the answer
        // text, using the radio or check-box panel depending on MultiState.
        String rightAnswer = _allExams[ExamID - 1].answer;
        radio4.setText(ExamID + "/" + _allExams.length);
        Exam exam = _allExams[ExamID - 1];
        if (MultiState) {
            multiBindExam();
            JudgeMultiAnswer(exam.A, exam.B, exam.C, exam.D, exam.E, exam.F);
            multiAnswer(rightAnswer);
        } else {
            signalBindExam();
            JudgeSignalAnswer(exam.A, exam.B, exam.C, exam.D, exam.E, exam.F);
            // This setChecked also fires the radio listener. With detail mode on, an unanswered
            // question is untouched and an answered one only gets its hint refreshed.
            signalAnswer(rightAnswer);
        }
        // The hint is shown last so it always reads the right answer, whatever the listener set
        // before.
        txt_tipinfo.setVisibility(View.VISIBLE);
        txt_tipinfo.setText("正确答案：" + rightAnswer);
    }

    public void RadioClearCheck() {
        ((RadioButton) radios.findViewById(R.id.radioA)).setChecked(false);
        ((RadioButton) radios.findViewById(R.id.radioB)).setChecked(false);
        ((RadioButton) radios.findViewById(R.id.radioC)).setChecked(false);
        ((RadioButton) radios.findViewById(R.id.radioD)).setChecked(false);
        ((RadioButton) radios.findViewById(R.id.radioE)).setChecked(false);
        ((RadioButton) radios.findViewById(R.id.radioF)).setChecked(false);
    }

    // 设置back键回到主界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LearnActivity and finishes this screen; the key event is still passed on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(LearnOptions.this, LearnActivity.class);
            startActivity(i);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 销毁Activity
    @Override
    protected void onDestroy() {
        // Stops the pending moves, then closes the connection opened in onCreate.
        timer.cancel();
        // The database closes after the timer is cancelled, once no new tasks can be scheduled.
        db.close();
        super.onDestroy();
    }

    // 自定义定时器的动作
    class MyTimerTask extends TimerTask {
        public void run() {
            // Runs on the Timer thread, so it only posts message 0 (advance) for the handler to
            // process on the main thread.
            Message msg = handler.obtainMessage(0);
            msg.sendToTarget();
        }
    }

    // 自定义定时器的动作
    class ClearTimerTask extends TimerTask {
        public void run() {
            // Posts message 1, which clears the radio selection on the main thread.
            Message msg = handler.obtainMessage(1);
            msg.sendToTarget();
        }
    }

}
