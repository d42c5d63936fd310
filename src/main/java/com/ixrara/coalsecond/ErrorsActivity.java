/*
 * Shows a set of previously missed questions for review and lets the user answer them again.
 * onCreate reads the set's group and kind from the launching intent. It loads the matching rows of
 * the question table joined with the errors table into _allExams, then draws the question at the
 * 1-based ExamID. Each move, whether by swipe, by the answer-card grid or by the timed advance
 * after a correct answer, calls JudgeType first, because its MultiState flag picks radio-button or
 * checkbox drawing. A correct answer deletes the question's errors row; a wrong one inserts a row
 * if none exists. Timer tasks post messages to a main-thread Handler, which changes the views.
 */
package com.ixrara.coalsecond;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

/**
 * 错题集查看
 */
public class ErrorsActivity extends Activity {

	// 其他变量集合
	private Timer timer;
	/**
	 * Pending auto-advance to the next question (message 0). Every manual move cancels it so it
	 * cannot move a second time after the user has moved.
	 */
	private MyTimerTask task;
	/**
	 * Pending task that clears the radio selection (message 1). It is scheduled 50 ms before the
	 * auto-advance.
	 */
	private ClearTimerTask Ctask;
	/**
	 * Created on the main thread in onCreate, so messages posted by the Timer's background thread
	 * are handled where views may be changed.
	 */
	private Handler handler;
	/**
	 * The array index is ExamID - 1, so valid values run from 1 to _allExams.length.
	 */
	private int ExamID = 1;// 当前再做的题号

	/**
	 * Opened in onCreate before any query and closed in onDestroy.
	 */
	SQLiteDatabase db;
	private SharedPreferences preferences;
	/**
	 * The "examtype" extra. Questions are loaded only when it equals "错题集".
	 */
	private String ExamGroup;
	/**
	 * The "txtTitle" extra. It picks which query GetErrorsTable runs and is named in the empty-set
	 * toast.
	 */
	private String ExamType;
	private Button left_btn;// 返回按钮
	/**
	 * Container of the checkboxes. JudgeType shows either this or radioteam, never both.
	 */
	private View checkteam;
	private View radioteam;
	private TextView txt_tipinfo;// 提示信息
	private TextView txt_content;// 题目
	private RadioGroup radios;
	private RadioButton radioA;
	private RadioButton radioB;
	private RadioButton radioC;
	private RadioButton radioD;
	private RadioButton radioE;
	private RadioButton radioF;
	private RadioGroup radioGroup1;
	private RadioButton radio1;// 答案
	private RadioButton radio4;// 答题卡
	private CheckBox chk_A;
	private CheckBox chk_B;
	private CheckBox chk_C;
	private CheckBox chk_D;
	private CheckBox chk_E;
	private CheckBox chk_F;
	/**
	 * Each of these holds its letter while its checkbox is ticked and "" otherwise. Submit joins
	 * them in A-to-F order, so ticking C and then A still gives "AC".
	 */
	private String str_chk_A;
	private String str_chk_B;
	private String str_chk_C;
	private String str_chk_D;
	private String str_chk_E;
	private String str_chk_F;
	private Button submit;
	/**
	 * True while the current question has type 1, selecting checkbox drawing and the submit
	 * button.
	 */
	private Boolean MultiState;
	/**
	 * Toggled by the explanation button. While true, taps record no answer and navigation draws
	 * the correct answer instead of the user's.
	 */
	private Boolean tipInfoState;
	private String str_answer;
	/**
	 * Stays null until GetErrorsTable finds rows. For each Exam, state 1 marks an answered
	 * question whose letters are in useranswer.
	 */
	private Exam[] _allExams;
	private float startX;// 滑屏记录的位置
	/**
	 * Read from the "settinginfo" preferences, defaulting to "". It filters the errors rows and is
	 * stored with each new one.
	 */
	private String WorkName;
	private String CenterName;
	/**
	 * The view whose touches are read as horizontal swipes.
	 */
	private View ExamCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		// 获取跳转之前的Bundle值
		Bundle bundle = getIntent().getExtras();
		ExamGroup = bundle.getString("examtype");
		ExamType = bundle.getString("txtTitle");

		// Init must run before GetErrorsTable, which changes the visibility of submit, checkteam
		// and radioteam.
		Init();
		HandlerMothd();
		db = this.openOrCreateDatabase("app_cep.db", MODE_PRIVATE, null);
		preferences = getSharedPreferences("settinginfo", MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		CenterName = preferences.getString("CenterName", "");

		// Questions are loaded only for the "错题集" group. The drawing calls below index _allExams,
		// so with no question the screen says so and closes.
		if (ExamGroup.equals("错题集")) {
			GetErrorsTable();
		}
		if (_allExams == null) {
			Toast.makeText(ErrorsActivity.this, ExamType + "无试题", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Sets MultiState from the first question's own type. This replaces the value
		// GetErrorsTable chose from ExamType, which matters for "所有错题", where the first row may be
		// a multiple-choice question.
		JudgeType();

		if (MultiState) {
			onMultiPaint();
		} else {
			onpaint();
		}

		left_btn.setOnClickListener(new View.OnClickListener() {// 返回按钮

					@Override
					public void onClick(View v) {
						// Result code 1 goes back to the activity that started this one.
						setResult(1);
						finish();
					}
				});

		ExamCard.setOnTouchListener(new View.OnTouchListener() {// 触屏滑动

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_DOWN stores the x position and ACTION_UP compares against it. For
						// example, down at 100 and up at 180 gives 80 > 50, so the screen goes
						// back one question. Up at 30 gives 100 - 30 = 70 > 50, so it goes
						// forward. A move of 50 px or less does nothing.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = event.getX();
							break;
						case MotionEvent.ACTION_UP:
							if (event.getX() - startX > 50) {
								if (ExamID > 1) {
									// clearCheck fires the radios listener with an id that matches
									// no case, so the answer stays a blank and nothing is
									// recorded.
									radios.clearCheck();
									txt_tipinfo.setText("");
									txt_tipinfo.setVisibility(View.INVISIBLE);
									if (task != null) {
										task.cancel();
									}
									ExamID--;
									JudgeType();
									// In explanation mode the destination question is drawn with
									// its correct answer selected.
									if (tipInfoState) {
										tipInfoAnswer();
									} else {
										if (MultiState) {
											// 多选题
											onMultiPaint();
										} else {
											// 单选，判断题
											onpaint();
										}
									}
								} else {
									Toast.makeText(ErrorsActivity.this, "第一题",
											Toast.LENGTH_SHORT).show();
								}
							}
							if (startX - event.getX() > 50) {
								// Guards the upper end. On the last question a left swipe only
								// shows a toast.
								if (ExamID != _allExams.length) {
									radios.clearCheck();
									txt_tipinfo.setText("");
									txt_tipinfo.setVisibility(View.INVISIBLE);
									if (task != null) {
										task.cancel();
									}
									ExamID++;
									JudgeType();
									if (tipInfoState) {
										tipInfoAnswer();
									} else {
										if (MultiState) {
											// 多选题
											onMultiPaint();
										} else {
											// 单选，判断题
											onpaint();
										}
									}
								} else {
									Toast.makeText(ErrorsActivity.this, "最后一题",
											Toast.LENGTH_SHORT).show();
								}
							}
							break;
						}

						// Returning true consumes the DOWN event, which is needed for the matching
						// UP to reach this listener.
						return true;
					}

				});

		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 判断回答的答案
				String userAswer = " ";
				// Maps the checked button to an answer letter. substring(2) drops the "A." prefix
				// and trim removes the padding. For judgment questions, whose option texts were
				// turned into 正确/错误 on loading, 正确 records "A" and 错误 records "B" whichever button
				// shows it. Otherwise the button's own letter is used.
				switch (checkedId) {
				case R.id.radioA:
					if (radioA.getText().toString().substring(2).trim()
							.equals("正确")) {
						userAswer = "A";
					} else if (radioA.getText().toString().substring(2).trim()
							.equals("错误")) {
						userAswer = "B";
					} else {
						userAswer = "A";
					}
					break;
				case R.id.radioB:
					if (radioB.getText().toString().substring(2).trim()
							.equals("正确")) {
						userAswer = "A";
					} else if (radioB.getText().toString().substring(2).trim()
							.equals("错误")) {
						userAswer = "B";
					} else {
						userAswer = "B";
					}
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
				}

				// 判断所选答案的正误
				if (_allExams[ExamID - 1].state == 0 && !tipInfoState) {
					String rightAnswer = _allExams[ExamID - 1].answer
							.toString().trim();
					// A blank answer comes from clearCheck calls and is never recorded.
					if (!userAswer.trim().equals("")) {
						_allExams[ExamID - 1].useranswer = userAswer;
						_allExams[ExamID - 1].state = 1;
						if (userAswer.equals(rightAnswer)) {
							txt_tipinfo.setText("");
							txt_tipinfo.setVisibility(View.INVISIBLE);
							// A correct answer removes the question from the errors table. The
							// query first checks that a row exists.
							Cursor c = db.query("errors", null,
									"questionId=?",
									new String[] { _allExams[ExamID - 1].questionId },
									null, null, null);
							if (c != null && c.moveToFirst()) {
								db.delete(
										"errors",
										"questionId=?",
										new String[] { _allExams[ExamID - 1].questionId });
							}
							c.close();

							// On a correct first answer, the selection is cleared at 950 ms and
							// the screen moves on at 1000 ms. Neither task is scheduled on the
							// last question, so ExamID cannot pass the array length this way.
							if (ExamID != _allExams.length) {
								Ctask = new ClearTimerTask();
								// 1秒后执行TimeTask的run方法
								timer.schedule(Ctask, 950);
								task = new MyTimerTask();
								timer.schedule(task, 1000);
							} else {
								Toast.makeText(ErrorsActivity.this, "最后一题",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A wrong answer shows the correct letter and adds the question to the
							// errors table with WorkName and type.
							txt_tipinfo.setVisibility(View.VISIBLE);
							txt_tipinfo.setText("正确答案：" + rightAnswer);
							ContentValues values1 = new ContentValues();
							boolean signal = true;
							Cursor c = db.query("errors", null,
									"questionId=?",
									new String[] { _allExams[ExamID - 1].questionId },
									null, null, null);
							// The loop stops at the first row. Finding any row clears signal, so
							// no duplicate row is inserted.
							while (c != null && c.moveToNext()) {
								signal = false;
								break;
							}
							if (signal) {
								values1.put("questionId",
										_allExams[ExamID - 1].questionId);
								values1.put("WorkName", WorkName);
								values1.put("type", _allExams[ExamID - 1].type);
								db.insert("errors", null, values1);
								values1.clear();
							}
							c.close();

						}
					}
				} else if (_allExams[ExamID - 1].state == 1 && !tipInfoState) {
					String rightAnswer = _allExams[ExamID - 1].answer
							.toString().trim();
					if (!userAswer.trim().equals("")) {
						_allExams[ExamID - 1].useranswer = userAswer;
						_allExams[ExamID - 1].state = 1;
						if (userAswer.equals(rightAnswer)) {
							txt_tipinfo.setText("");
							txt_tipinfo.setVisibility(View.INVISIBLE);
							Cursor c = db.query("errors", null,
									"questionId=?",
									new String[] { _allExams[ExamID - 1].questionId },
									null, null, null);
							if (c != null && c.moveToFirst()) {
								db.delete(
										"errors",
										"questionId=?",
										new String[] { _allExams[ExamID - 1].questionId });
							}
							c.close();

							if (ExamID == _allExams.length) {
								Toast.makeText(ErrorsActivity.this, "最后一题",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							txt_tipinfo.setVisibility(View.VISIBLE);
							txt_tipinfo.setText("正确答案：" + rightAnswer);
							ContentValues values1 = new ContentValues();
							boolean signal = true;
							Cursor c = db.query("errors", null,
									"questionId=?",
									new String[] { _allExams[ExamID - 1].questionId },
									null, null, null);
							while (c != null && c.moveToNext()) {
								signal = false;
								break;
							}
							if (signal) {
								values1.put("questionId",
										_allExams[ExamID - 1].questionId);
								values1.put("WorkName", WorkName);
								values1.put("type", _allExams[ExamID - 1].type);
								db.insert("errors", null, values1);
								values1.clear();
							}
							c.close();

						}
					}
				} else if (_allExams[ExamID - 1].state == 1) {
					String rightAnswer = _allExams[ExamID - 1].answer
							.toString().trim();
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

		// Used as a pair of action buttons. Each case ends with clearCheck so the same button can
		// be tapped again; the resulting -1 id matches no case.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			@SuppressLint("Recycle")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio1:
					tipInfoState = !tipInfoState;
					if (tipInfoState) {
						radio1.setText("收起详解");
						// Draws the current question with its correct answer selected.
						tipInfoAnswer();
					} else {
						radio1.setText("查看详解");
						txt_tipinfo.setVisibility(View.INVISIBLE);
					}
					radioGroup1.clearCheck();
					break;
				case R.id.radio4:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ErrorsActivity.this);
					builder.setTitle("答题卡");

					// The answer-card dialog is a grid with one numbered cell per question, and
					// tapping a cell jumps to it.
					View AnswerCard = LayoutInflater.from(
							ErrorsActivity.this).inflate(R.layout.answercard,
							null);
					builder.setView(AnswerCard);

					final AlertDialog dialog = builder.create();

					dialog.show();
					GridView gr = (GridView) AnswerCard
							.findViewById(R.id.GridView1);

					BaseAdapter adapter = new BaseAdapter() {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							TextView text = new TextView(ErrorsActivity.this);
							Resources res = getResources();
							text.setWidth((int) res
									.getDimension(R.dimen.text_width));
							text.setHeight((int) res
									.getDimension(R.dimen.text_height));
							text.setGravity(Gravity.CENTER);
							text.setText(String.valueOf(position + 1));
							TypedArray icons = res
									.obtainTypedArray(R.array.plain_arr);
							if (_allExams[position].state == 1) {
								if (position == ExamID - 1) {
									if (_allExams[position].useranswer
											.equals(_allExams[position].answer)) {
										text.setBackground(icons.getDrawable(5));
									} else {
										text.setBackground(icons.getDrawable(4));
									}
								} else {
									if (_allExams[position].useranswer
											.equals(_allExams[position].answer)) {
										text.setBackground(icons.getDrawable(2));
									} else {
										text.setBackground(icons.getDrawable(1));
									}
								}
							} else {
								if (position == ExamID - 1) {
									text.setBackground(icons.getDrawable(3));
								} else {
									text.setBackground(icons.getDrawable(0));
								}
							}
							// The TypedArray is obtained for each cell and released before the
							// view is returned.
							icons.recycle();
							return text;
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public Object getItem(int position) {
							return _allExams[position];
						}

						@Override
						public int getCount() {
							return _allExams.length;
						}
					};

					gr.setAdapter(adapter);

					gr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Resets the same state as a swipe before jumping. Unlike a swipe, the
							// jump draws the user's answer even in explanation mode.
							radios.clearCheck();
							txt_tipinfo.setText("");
							txt_tipinfo.setVisibility(View.INVISIBLE);
							if (task != null) {
								task.cancel();
							}
							ExamID = position + 1;
							JudgeType();
							if (MultiState) {
								// 多选题
								onMultiPaint();
							} else {
								// 单选，判断题
								onpaint();
							}
							dialog.dismiss();
						}
					});
					// Unchecking radio4 lets the card be opened again with another tap.
					radioGroup1.clearCheck();
					break;

				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {// 多选确定按钮

			@Override
			public void onClick(View v) {
				// 单击确定判断答案的正误
				str_answer = (str_chk_A + str_chk_B + str_chk_C + str_chk_D
						+ str_chk_E + str_chk_F).trim();
				String rightAnswer = _allExams[ExamID - 1].answer.toString()
						.trim();
				// Nothing is recorded when no box is ticked or while in explanation mode.
				if (!str_answer.trim().equals("") && !tipInfoState) {
					_allExams[ExamID - 1].useranswer = str_answer;
					_allExams[ExamID - 1].state = 1;
					if (str_answer.equals(rightAnswer)) {
						txt_tipinfo.setText("");
						txt_tipinfo.setVisibility(View.INVISIBLE);
						Cursor c = db
								.query("errors",
										null,
										"questionId=?",
										new String[] { _allExams[ExamID - 1].questionId },
										null, null, null);
						if (c != null && c.moveToFirst()) {
							db.delete(
									"errors",
									"questionId=?",
									new String[] { _allExams[ExamID - 1].questionId });
						}
						c.close();

						// After a correct answer, any pending advance is replaced by one 1000 ms
						// later. No clear task is needed because multiBindExam unticks the boxes
						// on the next question.
						if (ExamID != _allExams.length) {
							if (task != null) {
								task.cancel();
							}
							task = new MyTimerTask();
							timer.schedule(task, 1000);
						} else {
							Toast.makeText(ErrorsActivity.this, "最后一题",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						txt_tipinfo.setVisibility(View.VISIBLE);
						txt_tipinfo.setText("正确答案：" + rightAnswer);
						ContentValues values1 = new ContentValues();
						boolean signal = true;
						Cursor c = db
								.query("errors",
										null,
										"questionId=?",
										new String[] { _allExams[ExamID - 1].questionId },
										null, null, null);
						while (c != null && c.moveToNext()) {
							signal = false;
							break;
						}
						if (signal) {
							values1.put("questionId",
									_allExams[ExamID - 1].questionId);
							values1.put("WorkName", WorkName);
							values1.put("type", _allExams[ExamID - 1].type);
							db.insert("errors", null, values1);
							values1.clear();
						}
						c.close();
					}
				}

			}

		});

		// These listeners also fire when multiBindExam or multiAnswer set the boxes in code, which
		// keeps the str_chk fields matching what is shown.
		chk_A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 多选项

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							str_chk_A = "A";
						} else {
							str_chk_A = "";
						}
					}
				});

		chk_B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					str_chk_B = "B";
				} else {
					str_chk_B = "";
				}
			}
		});

		chk_C.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					str_chk_C = "C";
				} else {
					str_chk_C = "";
				}

			}
		});

		chk_D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					str_chk_D = "D";
				} else {
					str_chk_D = "";
				}

			}
		});

		chk_E.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					str_chk_E = "E";
				} else {
					str_chk_E = "";
				}

			}
		});

		chk_F.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					str_chk_F = "F";
				} else {
					str_chk_F = "";
				}

			}
		});
	}

	/**
	 * Builds one map per question whose "name" is its 1-based number, so n questions give names 1
	 * to n.
	 */
	private List<Map<String, Object>> GetCard() {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < _allExams.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", i + 1);
			dataList.add(map);
		}
		return dataList;
	}

	/**
	 * 初始化
	 */
	public void Init() {
		left_btn = (Button) findViewById(R.id.left_btn);// 返回按钮
		checkteam = findViewById(R.id.checkteam);
		radioteam = findViewById(R.id.radioteam);
		ExamCard = findViewById(R.id.examcard);
		txt_tipinfo = (TextView) findViewById(R.id.txt_tipinfo);
		txt_content = (TextView) findViewById(R.id.txt_content);
		radios = (RadioGroup) findViewById(R.id.radios);
		radioA = (RadioButton) findViewById(R.id.radioA);
		radioB = (RadioButton) findViewById(R.id.radioB);
		radioC = (RadioButton) findViewById(R.id.radioC);
		radioD = (RadioButton) findViewById(R.id.radioD);
		radioE = (RadioButton) findViewById(R.id.radioE);
		radioF = (RadioButton) findViewById(R.id.radioF);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio4 = (RadioButton) findViewById(R.id.radio4);
		chk_A = (CheckBox) findViewById(R.id.ckb_A);
		chk_B = (CheckBox) findViewById(R.id.ckb_B);
		chk_C = (CheckBox) findViewById(R.id.ckb_C);
		chk_D = (CheckBox) findViewById(R.id.ckb_D);
		chk_E = (CheckBox) findViewById(R.id.ckb_E);
		chk_F = (CheckBox) findViewById(R.id.ckb_F);
		// Starting blank keeps the submit concatenation from ever containing the text "null".
		str_chk_A = "";
		str_chk_B = "";
		str_chk_C = "";
		str_chk_D = "";
		str_chk_E = "";
		str_chk_F = "";
		submit = (Button) findViewById(R.id.btn_submit);
		tipInfoState = false;
		txt_tipinfo.setVisibility(View.INVISIBLE);
	}

	/** 消息队列 */
	public void HandlerMothd() {
		// The Timer runs its tasks on one background thread, and the Handler below turns them into
		// view changes on the main thread.
		timer = new java.util.Timer();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Message 0 moves to the next question. Only a correct answer on a question other
				// than the last schedules it.
				if (msg.what == 0) {
					ExamID++;
					JudgeType();
					if (MultiState) {
						// 多选题
						onMultiPaint();
					} else {
						// 单选，判断题
						onpaint();
					}
					// Clears the finished task so later checks see no pending advance.
					if (!(timer == null || task == null)) {
						task.cancel();
						task = null;
					}
				} else if (msg.what == 1) {
					radios.clearCheck();
					if (!(timer == null || Ctask == null)) {
						Ctask.cancel();
						Ctask = null;
					}
				}
			}
		};
	}

	/** 获得试卷表题目 */
	public void GetExamTable() {
		// Loads questions straight from the question table for WorkName and CenterName. The type
		// code follows ExamType: 2 for 判断题, 0 for 单选题 and 1 for 多选题. "正确题" and "错误题" also filter
		// judgment questions by answer "A" or "B".
		String sql = "";
		Cursor c = null;
		switch (ExamType) {
		case "判断题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "WorkName=? and centername=? and type=?";
			c = db.query("question", null, sql, new String[] { WorkName,
					CenterName, String.valueOf(2) }, null, null, null);
			break;
		case "单选题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "WorkName=? and centername=? and type=?";
			c = db.query("question", null, sql, new String[] { WorkName,
					CenterName, String.valueOf(0) }, null, null, null);
			break;
		case "多选题":
			MultiState = true;
			radioteam.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
			sql = "WorkName=? and centername=? and type=?";
			c = db.query("question", null, sql, new String[] { WorkName,
					CenterName, String.valueOf(1) }, null, null, null);
			break;

		case "正确题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "WorkName=? and centername=? and type=? and answer=?";
			c = db.query("question", null, sql, new String[] { WorkName,
					CenterName, String.valueOf(2), "A" }, null, null, null);
			break;
		case "错误题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "WorkName=? and centername=? and type=? and answer=?";
			c = db.query("question", null, sql, new String[] { WorkName,
					CenterName, String.valueOf(2), "B" }, null, null, null);
			break;
		}

		// Copies each cursor row into an Exam with a 1-based ID and a blank useranswer. With no
		// rows, or an ExamType no case matches, _allExams is left as it was.
		if (c != null && c.moveToFirst()) {
			_allExams = new Exam[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				Integer type = Integer.valueOf(c.getString(c
						.getColumnIndex("type")));
				String A = c.getString(c.getColumnIndex("A"));
				String B = c.getString(c.getColumnIndex("B"));
				// For judgment questions, option texts "A" and "B" become 正确 and 错误, which the
				// radios listener maps back to letters.
				switch (type) {
				case 2:
					if (A.equals("A")) {
						A = "正确";
					} else if (A.equals("B")) {
						A = "错误";
					}
					if (B.equals("A")) {
						B = "正确";
					} else if (B.equals("B")) {
						B = "错误";
					}
					break;
				}

				_allExams[i] = new Exam();
				_allExams[i].ID = i + 1;
				_allExams[i].questionId = c.getString(c
						.getColumnIndex("questionId"));
				_allExams[i].content = c
						.getString(c.getColumnIndex("content"));
				_allExams[i].A = A;
				_allExams[i].B = B;
				_allExams[i].C = c.getString(c.getColumnIndex("C"));
				_allExams[i].D = c.getString(c.getColumnIndex("D"));
				_allExams[i].E = c.getString(c.getColumnIndex("E"));
				_allExams[i].F = c.getString(c.getColumnIndex("F"));
				_allExams[i].answer = c.getString(c.getColumnIndex("answer"));
				_allExams[i].useranswer = " ";
				_allExams[i].type = type;
				_allExams[i].kind = Integer.valueOf(c.getString(c
						.getColumnIndex("kind")));
				c.moveToNext();
			}
			c.close();
		}
	}

	/** 获得错题表题目 */
	public void GetErrorsTable() {
		// Joins question (a) with errors (b) on questionId and keeps rows for the current
		// WorkName. All cases but "所有错题" also filter on b.type, using 2, 0 or 1 as in
		// GetExamTable.
		String sql = "";
		Cursor c = null;
		switch (ExamType) {
		case "判断题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "select * from question a ,errors b where a.questionId=b.questionId and b.type=? and b.WorkName=?";
			c = db.rawQuery(sql, new String[] { String.valueOf(2), WorkName });
			break;
		case "单选题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "select * from question a ,errors b where a.questionId=b.questionId and b.type=? and b.WorkName=?";
			c = db.rawQuery(sql, new String[] { String.valueOf(0), WorkName });
			break;
		case "多选题":
			MultiState = true;
			radioteam.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
			sql = "select * from question a ,errors b where a.questionId=b.questionId and b.type=? and b.WorkName=?";
			c = db.rawQuery(sql, new String[] { String.valueOf(1), WorkName });
			break;
		case "所有错题":
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
			sql = "select * from question a ,errors b where a.questionId=b.questionId and b.WorkName=?";
			c = db.rawQuery(sql, new String[] { WorkName });
			break;
		}

		// The row copying matches GetExamTable. If no row matches, _allExams stays null and
		// onCreate closes the screen.
		if (c != null && c.moveToFirst()) {
			_allExams = new Exam[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				Integer type = Integer.valueOf(c.getString(c
						.getColumnIndex("type")));
				String A = c.getString(c.getColumnIndex("A"));
				String B = c.getString(c.getColumnIndex("B"));
				switch (type) {
				case 2:
					if (A.equals("A")) {
						A = "正确";
					} else if (A.equals("B")) {
						A = "错误";
					}
					if (B.equals("A")) {
						B = "正确";
					} else if (B.equals("B")) {
						B = "错误";
					}
					break;
				}

				_allExams[i] = new Exam();
				_allExams[i].ID = i + 1;
				_allExams[i].questionId = c.getString(c
						.getColumnIndex("questionId"));
				_allExams[i].content = c
						.getString(c.getColumnIndex("content"));
				_allExams[i].A = A;
				_allExams[i].B = B;
				_allExams[i].C = c.getString(c.getColumnIndex("C"));
				_allExams[i].D = c.getString(c.getColumnIndex("D"));
				_allExams[i].E = c.getString(c.getColumnIndex("E"));
				_allExams[i].F = c.getString(c.getColumnIndex("F"));
				_allExams[i].answer = c.getString(c.getColumnIndex("answer"));
				_allExams[i].useranswer = " ";
				_allExams[i].type = type;
				_allExams[i].kind = Integer.valueOf(c.getString(c
						.getColumnIndex("kind")));
				c.moveToNext();
			}
			c.close();
		}
	}

	/** 绘制单选题目和判断题内容 */
	public void onpaint() {
		// radio4 shows progress, for example "3/10" on the third of ten questions.
		radio4.setText(ExamID + "/" + _allExams.length);
		int id = ExamID - 1;
		String A = _allExams[id].A.toString();
		String B = _allExams[id].B.toString();
		String C = _allExams[id].C.toString();
		String D = _allExams[id].D.toString();
		String E = _allExams[id].E.toString();
		String F = _allExams[id].F.toString();
		String state = _allExams[id].state.toString();
		String useranswer = _allExams[id].useranswer.toString().trim();// 用户回答的答案

		// Binding clears the selection first, and the visibility pass then hides empty options.
		signalBindExam();
		JudgeSignalAnswer(A, B, C, D, E, F);

		// An answered question gets its stored choice checked again. That check fires the radios
		// listener, whose state-1 branch records the same answer and repeats its errors-table
		// update.
		if (state.equals("1")) {
			signalAnswer(useranswer);
			// 判断回答的正误
			String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
			if (!useranswer.trim().equals("")) {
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

	/** 绑定单选信息 */
	public void signalBindExam() {
		// Clearing first keeps the previous question's choice from carrying over.
		radios.clearCheck();
		txt_content.setText(_allExams[ExamID - 1].content.toString());
		radioA.setText("A.  " + _allExams[ExamID - 1].A.toString());
		radioB.setText("B.  " + _allExams[ExamID - 1].B.toString());
		radioC.setText("C.  " + _allExams[ExamID - 1].C.toString());
		radioD.setText("D.  " + _allExams[ExamID - 1].D.toString());
		radioE.setText("E.  " + _allExams[ExamID - 1].E.toString());
		radioF.setText("F.  " + _allExams[ExamID - 1].F.toString());
	}

	/** 单选题将对应的选项选中 */
	public void signalAnswer(String useranswer) {
		// Any text other than a single letter from A to F, such as the blank initial answer,
		// checks nothing.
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

	/** 判断单选的选项显示情况 */
	public void JudgeSignalAnswer(String A, String B, String C, String D,
			String E, String F) {
		// Options with empty text are hidden but keep their space, so a judgment question with C
		// to F empty shows only A and B.
		if (A.equals("") || A.equals(null)) {
			radioA.setVisibility(View.INVISIBLE);
		} else {
			radioA.setVisibility(View.VISIBLE);
		}

		if (B.equals("") || B.equals(null)) {
			radioB.setVisibility(View.INVISIBLE);
		} else {
			radioB.setVisibility(View.VISIBLE);
		}

		if (C.equals("") || C.equals(null)) {
			radioC.setVisibility(View.INVISIBLE);
		} else {
			radioC.setVisibility(View.VISIBLE);
		}

		if (D.equals("") || D.equals(null)) {
			radioD.setVisibility(View.INVISIBLE);
		} else {
			radioD.setVisibility(View.VISIBLE);
		}

		if (E.equals("") || E.equals(null)) {
			radioE.setVisibility(View.INVISIBLE);
		} else {
			radioE.setVisibility(View.VISIBLE);
		}

		if (F.equals("") || F.equals(null)) {
			radioF.setVisibility(View.INVISIBLE);
		} else {
			radioF.setVisibility(View.VISIBLE);
		}
	}

	/** 绘制多选题目内容 */
	public void onMultiPaint() {
		// Follows the same steps as onpaint, using the checkboxes.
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

		multiBindExam();

		JudgeMultiAnswer(A, B, C, D, E, F);

		if (state.equals("1")) {
			multiAnswer(useranswer);
			// 判断回答的正误
			String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
			if (!useranswer.trim().equals("")) {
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

	/** 绑定多选信息 */
	public void multiBindExam() {
		// Unticking first fires the checkbox listeners, which resets every str_chk field to ""
		// before the new question is shown.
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

	/** 将对应的多选答案选中 */
	public void multiAnswer(String useranswer) {
		// Ticks one box per letter, so "ACD" ticks three. Characters outside A to F are skipped.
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

	/** 判断多选的选项显示情况 */
	public void JudgeMultiAnswer(String A, String B, String C, String D,
			String E, String F) {
		// Follows the same hiding rule as JudgeSignalAnswer, applied to the checkboxes.
		if (A.equals("") || A.equals(null)) {
			chk_A.setVisibility(View.INVISIBLE);
		} else {
			chk_A.setVisibility(View.VISIBLE);
		}

		if (B.equals("") || B.equals(null)) {
			chk_B.setVisibility(View.INVISIBLE);
		} else {
			chk_B.setVisibility(View.VISIBLE);
		}

		if (C.equals("") || C.equals(null)) {
			chk_C.setVisibility(View.INVISIBLE);
		} else {
			chk_C.setVisibility(View.VISIBLE);
		}

		if (D.equals("") || D.equals(null)) {
			chk_D.setVisibility(View.INVISIBLE);
		} else {
			chk_D.setVisibility(View.VISIBLE);
		}

		if (E.equals("") || E.equals(null)) {
			chk_E.setVisibility(View.INVISIBLE);
		} else {
			chk_E.setVisibility(View.VISIBLE);
		}

		if (F.equals("") || F.equals(null)) {
			chk_F.setVisibility(View.INVISIBLE);
		} else {
			chk_F.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断当前题目
	 * 
	 * @param userAnswer
	 */
	public void AlertUserAnswer(String userAnswer) {
		// 判断所选答案的正误
		String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
		// Records a non-blank answer. A correct one moves straight to the next question with
		// single-choice drawing; a wrong one shows the correct letter. The errors table is not
		// changed here.
		if (!userAnswer.trim().equals("")) {
			_allExams[ExamID - 1].useranswer = userAnswer;
			_allExams[ExamID - 1].state = 1;
			if (userAnswer.equals(rightAnswer)) {
				txt_tipinfo.setText("");
				txt_tipinfo.setVisibility(View.INVISIBLE);
				if (ExamID != _allExams.length) {
					ExamID++;
					onpaint();
				} else {
					Toast.makeText(ErrorsActivity.this, "最后一题",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				txt_tipinfo.setVisibility(View.VISIBLE);
				txt_tipinfo.setText("正确答案：" + rightAnswer);
			}
		}
	}

	/** 查看答案 */
	public void tipInfoAnswer() {
		// The user's stored answer is left unchanged. Only the display switches to the correct
		// one.
		String rightAnswer = _allExams[ExamID - 1].answer;// 正确答案

		radio4.setText(ExamID + "/" + _allExams.length);

		// 根据题型选中正确答案
		Exam exam = _allExams[ExamID - 1];
		if (MultiState) {
			multiBindExam();
			JudgeMultiAnswer(exam.A, exam.B, exam.C, exam.D, exam.E, exam.F);
			multiAnswer(rightAnswer);
		} else {
			signalBindExam();
			JudgeSignalAnswer(exam.A, exam.B, exam.C, exam.D, exam.E, exam.F);
			signalAnswer(rightAnswer);
		}

		// Runs after the selection, so the tip shows the correct answer even if the radios
		// listener has just set it from the stored answer.
		txt_tipinfo.setVisibility(View.VISIBLE);
		txt_tipinfo.setText("正确答案：" + rightAnswer);
	}

	/** 根据题型切换选择区域 */
	public void JudgeType() {
		// Type 1 is multiple choice. All other types use the radio buttons.
		if (_allExams[ExamID - 1].type == 1) {
			MultiState = true;
			submit.setVisibility(View.VISIBLE);
			checkteam.setVisibility(View.VISIBLE);
			radioteam.setVisibility(View.INVISIBLE);
		} else {
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);
			checkteam.setVisibility(View.INVISIBLE);
			radioteam.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the pending moves, then closes the database opened in onCreate.
		timer.cancel();
		db.close();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer thread and only posts message 1, leaving the view change to the handler.
	 */
	class ClearTimerTask extends TimerTask {

		@Override
		public void run() {
			// 发送消息，切换到主线程
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();

		}

	}

	/**
	 * Runs on the Timer thread and only posts message 0, so the handler advances on the main
	 * thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {

			// 发送消息，切换到主线程
			Message msg = handler.obtainMessage(0);

			msg.sendToTarget();

		}

	}
}
