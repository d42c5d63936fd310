/*
 * Runs a timed online exam screen. It loads a candidate's questions and scoring settings from a
 * local SQLite database and shows one question at a time, either as single-choice radios or as
 * multi-choice checkboxes. On hand-in it writes the answers back, totals the score and posts the
 * results to a SOAP web service. Swipes, the answer-card grid and timer-driven auto-advance all
 * move the shared 1-based ExamID cursor over _allExams, then call JudgeType followed by onpaint or
 * onMultiPaint. A CountDownTimer shows the remaining time and triggers hand-in when it expires,
 * and a successful upload deletes the candidate's local exam rows.
 */
package com.ixrara.coalsecond;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.ixrara.coalsecond.webservice.Webs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class OnlineActivity extends Activity {

	private Button left_btn;
	SQLiteDatabase db;
	private Webs webs;
	private JSONArray jsonArray;
	private JSONObject object;
	private JSONObject object2;
	private String jsonString;
	private String identity;
	private float startX;
	/**
	 * 1-based index of the question on screen; every array access uses ExamID - 1, so it must stay
	 * between 1 and _allExams.length.
	 */
	private int ExamID = 1;
	private Exam[] _allExams;
	private SharedPreferences preferences;
	private String WorkName;
	private String CenterName;
	private Integer ConfigTime;
	private Integer PassScore;
	private View radioteam;
	private View checkteam;
	private View ExamCard;
	private TextView txt_tipinfo;
	private TextView txt_content;
	private RadioGroup radios;
	private RadioButton radioA;
	private RadioButton radioB;
	private RadioButton radioC;
	private RadioButton radioD;
	/**
	 * Set by JudgeType for the current question; true selects the checkbox layout and the submit
	 * button.
	 */
	private Boolean MultiState;
	private CheckBox chk_A;
	private CheckBox chk_B;
	private CheckBox chk_C;
	private CheckBox chk_D;
	/**
	 * Each holds its letter while the matching checkbox is checked and an empty string otherwise,
	 * so joining them in A-D order yields the multi-choice answer.
	 */
	private String str_chk_A;
	private String str_chk_B;
	private String str_chk_C;
	private String str_chk_D;
	private String str_answer;
	private Button submit;
	/**
	 * Pending timer tasks: task steps to the next question and Ctask clears the radio selection.
	 * Both are kept so they can be cancelled before rescheduling, or when the user navigates by
	 * hand.
	 */
	private MyTimerTask task;
	private ClearTimerTask Ctask;
	private Timer timer;
	private Handler handler;
	private RadioGroup radioGroup1;
	private RadioButton radio1;// 交卷
	private RadioButton radio2;// 剩余时间
	private RadioButton radio4;// 答题卡
	private TimeCount time;// 计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exampage);
		webs = new Webs();

		// Order matters here: Init reads the identity extra, the database and preferences must be
		// ready before GetExamTable queries them, and JudgeType needs _allExams to be filled.
		Init();
		HandlerMothd();
		db = openOrCreateDatabase("app_cep.db", MODE_PRIVATE, null);
		preferences = getSharedPreferences("settinginfo", MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		CenterName = preferences.getString("CenterName", "");
		GetExamTable();
		JudgeType();
		if (MultiState)
			onMultiPaint();
		else
			onpaint();

		// ConfigTime is in minutes from the onlineconfig row, so 90 gives 5,400,000 ms with a tick
		// every second. It is only assigned when a matching config row exists.
		time = new TimeCount(ConfigTime * 60 * 1000, 1000);// 构造CountDownTimer对象
		time.start();// 开始计时

		// 事件监听
		ExamCard.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float endX = event.getX();
					// A rightward drag of more than 50 px goes back one question; for example,
					// down at x=100 and up at x=180 gives 80. Any pending auto-advance is
					// cancelled so it cannot jump ahead after the manual move.
					if (endX - startX > 50) {
						if (ExamID > 1) {
							radios.clearCheck();
							txt_tipinfo.setText("");
							txt_tipinfo.setVisibility(View.INVISIBLE);
							if (task != null)
								task.cancel();
							ExamID = ExamID - 1;
							JudgeType();
							if (MultiState) {
								onMultiPaint();
							} else
								onpaint();
						} else
							Toast.makeText(OnlineActivity.this, "第一题",
									Toast.LENGTH_SHORT).show();
					}
					// A leftward drag of more than 50 px goes forward one question unless the last
					// question is already showing.
					if (startX - endX > 50) {
						if (ExamID != _allExams.length) {
							radios.clearCheck();
							txt_tipinfo.setText("");
							txt_tipinfo.setVisibility(View.INVISIBLE);
							if (task != null)
								task.cancel();
							ExamID = ExamID + 1;
							JudgeType();
							if (MultiState) {
								onMultiPaint();
							} else
								onpaint();
						} else
							Toast.makeText(OnlineActivity.this, "最后一题",
									Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Returning true consumes ACTION_DOWN, so the card keeps receiving the matching
				// ACTION_UP.
				return true;
			}
		});

		// clearCheck also fires this listener with -1, which matches no case, so clearing the
		// radios never records an answer.
		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String userAswer;
				switch (checkedId) {

				case R.id.radioA:
					userAswer = "A";
					AlertUserAnswer(userAswer);
					break;
				case R.id.radioB:
					userAswer = "B";
					AlertUserAnswer(userAswer);
					break;
				case R.id.radioC:
					userAswer = "C";
					AlertUserAnswer(userAswer);
					break;
				case R.id.radioD:
					userAswer = "D";
					AlertUserAnswer(userAswer);
					break;
				}
			}
		});

		// radioGroup1 acts as a row of action buttons. Each case clears the check at the end
		// because the listener only runs on a change; without that, the same button could not fire
		// twice.
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			AlertDialog dialog;
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.radio1:// 交卷

					// Hand-in stores every answer in the exam table. It adds a question's score
					// when its answer equals the key exactly, so a multi-choice answer counts only
					// if its letters are in the key's order; for example, "AC" matches "AC" but
					// not "CA".
					Integer sum = 0;
					ContentValues values = new ContentValues();
					for (int i = 0; i < _allExams.length; i++) {
						values.put("useranswer", _allExams[i].useranswer);
						db.update("exam", values,
								"CenterName=? and WorkName=? and identity=? and questionId=?",
								new String[] { CenterName, WorkName, identity,
										_allExams[i].questionId });
						values.clear();
						if (_allExams[i].useranswer
								.equals(_allExams[i].answer)) {
							sum += _allExams[i].score;
						}
					}
					// The candidate's rows are read again so that the uploaded JSON carries the
					// useranswer values just written.
					Cursor c = db.query("exam", null,
							"CenterName=? and WorkName=? and identity=?",
							new String[] { CenterName, WorkName, identity },
							null, null, null);
					if (c != null)
						changeArrayDateToJson(c);
					c.close();
					Map<String, String> Sysvalues = new HashMap<String, String>();
					Sysvalues.put("JsonString", jsonString);
					Sysvalues.put("Score", sum.toString());
					// The upload runs in the background, and its result handler finishes this
					// activity. EndExamActivity is started right away with the locally computed
					// total.
					Request(webs.METHOD_GET("SysExamScore"), Sysvalues);

					Intent intent = new Intent(OnlineActivity.this,
							EndExamActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ExamType", "在线考试");
					bundle.putString("identity", identity);
					bundle.putInt("sum", sum);
					bundle.putInt("PassScore", PassScore);
					intent.putExtras(bundle);
					startActivity(intent);
					radioGroup1.clearCheck();
					break;

				case R.id.radio2:
					radioGroup1.clearCheck();
					break;

				case R.id.radio4:// 答题卡
					AlertDialog.Builder builder = new AlertDialog.Builder(
							OnlineActivity.this);
					builder.setTitle("答题卡");
					LayoutInflater inflater = LayoutInflater
							.from(OnlineActivity.this);
					View AnswerCard = inflater.inflate(R.layout.answercard,
							null);
					builder.setView(AnswerCard);
					dialog = builder.create();
					dialog.show();
					GridView gr = (GridView) AnswerCard
							.findViewById(R.id.GridView1);
					BaseAdapter adapter = new BaseAdapter() {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							TextView text = new TextView(OnlineActivity.this);
							Resources res = OnlineActivity.this.getResources();
							text.setWidth((int) res
									.getDimension(R.dimen.text_width));
							text.setHeight((int) res
									.getDimension(R.dimen.text_height));
							text.setGravity(Gravity.CENTER);
							text.setText(String.valueOf(position + 1));
							TypedArray icons = res
									.obtainTypedArray(R.array.plain_arr);
							// The background drawable comes from plain_arr, chosen by answered
							// state and whether the cell is the current question: answered and
							// current uses 5, answered uses 2, unanswered and current uses 3, and
							// anything else uses 0.
							if (_allExams[position].state == 1) {
								if (position == ExamID - 1) {
									text.setBackground(icons.getDrawable(5));
								} else
									text.setBackground(icons.getDrawable(2));
							} else {
								if (position == ExamID - 1) {
									text.setBackground(icons.getDrawable(3));
								} else
									text.setBackground(icons.getDrawable(0));
							}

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
					// 把适配器绑定到GridView上
					gr.setAdapter(adapter);
					gr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Jumping to a tapped cell resets the selection and the hint and
							// cancels a pending auto-advance, in the same way as the swipe path.
							radios.clearCheck();
							txt_tipinfo.setText("");
							txt_tipinfo.setVisibility(View.INVISIBLE);
							if (task != null)
								task.cancel();
							ExamID = position + 1;
							JudgeType();
							if (MultiState) {
								onMultiPaint();
							} else
								onpaint();
							dialog.dismiss();

						}
					});
					radioGroup1.clearCheck();
					break;
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The answer is built in A-D order whatever the order of ticking; for example,
				// ticking D and then B gives "BD".
				str_answer = (str_chk_A + str_chk_B + str_chk_C + str_chk_D)
						.trim();
				String rightanser = _allExams[ExamID - 1].answer.toString()
						.trim();
				// An empty selection is ignored. Otherwise the answer is saved, and unless this is
				// the last question a clear is scheduled at 950 ms and an advance at 1000 ms,
				// after any earlier advance is cancelled.
				if (!str_answer.trim().equals("")) {
					_allExams[ExamID - 1].useranswer = str_answer;
					_allExams[ExamID - 1].state = 1;
					if (ExamID != _allExams.length) {

						Ctask = new ClearTimerTask();
						timer.schedule(Ctask, 950);
						if (task != null)
							task.cancel();
						task = new MyTimerTask();
						timer.schedule(task, 1000);
					} else
						Toast.makeText(OnlineActivity.this, "最后一题",
								Toast.LENGTH_SHORT).show();
				}
			}
		});

		chk_A.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true)
					str_chk_A = "A";
				else
					str_chk_A = "";
			}
		});

		chk_B.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true)
					str_chk_B = "B";
				else
					str_chk_B = "";
			}
		});

		chk_C.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true)
					str_chk_C = "C";
				else
					str_chk_C = "";
			}
		});

		chk_D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true)
					str_chk_D = "D";
				else
					str_chk_D = "";
			}
		});

	}

	/**
	 * Builds one map per question, holding its 1-based number under "name".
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

	public void Init() {
		left_btn = (Button) findViewById(R.id.left_btn);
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
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio4 = (RadioButton) findViewById(R.id.radio4);

		chk_A = (CheckBox) findViewById(R.id.ckb_A);
		chk_B = (CheckBox) findViewById(R.id.ckb_B);
		chk_C = (CheckBox) findViewById(R.id.ckb_C);
		chk_D = (CheckBox) findViewById(R.id.ckb_D);

		submit = (Button) findViewById(R.id.btn_submit);

		str_chk_A = "";
		str_chk_B = "";
		str_chk_C = "";
		str_chk_D = "";

		left_btn.setVisibility(Button.INVISIBLE);
		txt_tipinfo.setVisibility(View.INVISIBLE);

		// The launching intent must carry an identity extra; every query on the exam table is
		// keyed on it.
		identity = getIntent().getExtras().getString("identity");
	}

	/**
	 * Called from onCreate, so the no-argument Handler binds to the main looper. TimerTask
	 * messages therefore update views on the UI thread instead of the Timer's thread.
	 */
	public void HandlerMothd() {
		timer = new Timer();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Log.i("msg", String.valueOf(msg.what));
				// Message 0 steps to the next question and drops the finished task reference.
				// Message 1 clears the radio selection 50 ms before that step.
				if (msg.what == 0) {
					ExamID = ExamID + 1;
					JudgeType();
					if (MultiState)
						onMultiPaint();
					else
						onpaint();
					if (timer != null) {
						if (task != null) {
							task.cancel();
							task = null;
						}
					}

				} else if (msg.what == 1) {
					radios.clearCheck();
					if (timer != null) {
						if (Ctask != null) {
							Ctask.cancel();
							Ctask = null;
						}
					}
				}
			}

		};
	}

	/**
	 * Runs on the Timer's background thread, so it only posts message 0 to the handler.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// 发送消息，由handler切换到下一题
			Message msg = handler.obtainMessage(0);
			msg.sendToTarget();
		}
	}

	/**
	 * Runs on the Timer's background thread and posts message 1, which clears the radios just
	 * before the advance.
	 */
	class ClearTimerTask extends TimerTask {
		@Override
		public void run() {
			// 发送消息，由handler清除单选
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
		}
	}

	// 读取考试配置并加载试题
	public void GetExamTable() {
		String time = "";
		String passmark = "";
		String kind_1_0_value = "";
		String kind_1_1_value = "";
		String kind_1_2_value = "";
		String kind_2_0_value = "";
		String kind_2_1_value = "";
		String kind_2_2_value = "";
		String kind_3_0_value = "";
		String kind_3_1_value = "";
		String kind_3_2_value = "";

		// Needs CenterName and WorkName from preferences and the identity extra, so it must run
		// after both are loaded.
		Cursor c = db.query("onlineconfig", null,
				"CenterName=? and WorkName=?",
				new String[] { CenterName, WorkName }, null, null, null);

		// Only the first matching config row is read. Each kind_N_value column must hold at least
		// three comma-separated integers, one for each question type 0, 1 and 2.
		if (c != null && c.moveToFirst()) {
			time = c.getString(c.getColumnIndex("time")).toString();
			ConfigTime = Integer.valueOf(time);
			passmark = c.getString(c.getColumnIndex("passmark")).toString();
			PassScore = Integer.valueOf(passmark);
			kind_1_0_value = c.getString(c.getColumnIndex("kind_1_value"))
					.split(",")[0].toString();
			kind_1_1_value = c.getString(c.getColumnIndex("kind_1_value"))
					.split(",")[1].toString();
			kind_1_2_value = c.getString(c.getColumnIndex("kind_1_value"))
					.split(",")[2].toString();

			kind_2_0_value = c.getString(c.getColumnIndex("kind_2_value"))
					.split(",")[0].toString();
			kind_2_1_value = c.getString(c.getColumnIndex("kind_2_value"))
					.split(",")[1].toString();
			kind_2_2_value = c.getString(c.getColumnIndex("kind_2_value"))
					.split(",")[2].toString();

			kind_3_0_value = c.getString(c.getColumnIndex("kind_3_value"))
					.split(",")[0].toString();
			kind_3_1_value = c.getString(c.getColumnIndex("kind_3_value"))
					.split(",")[1].toString();
			kind_3_2_value = c.getString(c.getColumnIndex("kind_3_value"))
					.split(",")[2].toString();
			// Joins the question bank to this candidate's exam rows on questionId and WorkName.
			// The array is sized from the row count, and each Exam.ID is its 1-based position.
			Cursor CTotal = db
					.rawQuery(
							"select * from question a ,exam b where a.questionId=b.questionId and a.WorkName=b.WorkName and identity=? and b.WorkName=? and b.CenterName=?",
							new String[] { identity, WorkName, CenterName });
			_allExams = new Exam[CTotal.getCount()];
			if (CTotal != null && CTotal.moveToFirst()) {
				for (int i = 0; i < CTotal.getCount(); i++) {
					_allExams[i] = new Exam();
					Integer type = Integer.valueOf(CTotal.getString(CTotal
							.getColumnIndex("type")));
					Integer kind = Integer.valueOf(CTotal.getString(CTotal
							.getColumnIndex("kind")));
					_allExams[i].ID = i + 1;
					_allExams[i].questionId = CTotal.getString(CTotal
							.getColumnIndex("questionId"));
					_allExams[i].content = CTotal.getString(CTotal
							.getColumnIndex("content"));
					_allExams[i].A = CTotal.getString(CTotal
							.getColumnIndex("A"));
					_allExams[i].B = CTotal.getString(CTotal
							.getColumnIndex("B"));
					_allExams[i].C = CTotal.getString(CTotal
							.getColumnIndex("C"));
					_allExams[i].D = CTotal.getString(CTotal
							.getColumnIndex("D"));
					_allExams[i].answer = CTotal.getString(CTotal
							.getColumnIndex("answer"));
					// A single space stands for no answer; painting trims it to an empty string,
					// which checks no option.
					_allExams[i].useranswer = " ";
					_allExams[i].type = type;
					_allExams[i].kind = kind;

					// kind picks the config column (0 uses kind_1_value, 1 uses kind_2_value, 2
					// uses kind_3_value) and type picks the position in it; for example, type 1
					// and kind 2 with "2,4,1" gives 4. Any other combination leaves score
					// unassigned.
					if (type == 0 && kind == 0) {
						_allExams[i].score = Integer.valueOf(kind_1_0_value);
					} else if (type == 1 && kind == 0) {
						_allExams[i].score = Integer.valueOf(kind_1_1_value);
					} else if (type == 2 && kind == 0) {
						_allExams[i].score = Integer.valueOf(kind_1_2_value);
					} else if (type == 0 && kind == 1) {
						_allExams[i].score = Integer.valueOf(kind_2_0_value);
					} else if (type == 1 && kind == 1) {
						_allExams[i].score = Integer.valueOf(kind_2_1_value);
					} else if (type == 2 && kind == 1) {
						_allExams[i].score = Integer.valueOf(kind_2_2_value);
					} else if (type == 0 && kind == 2) {
						_allExams[i].score = Integer.valueOf(kind_3_0_value);
					} else if (type == 1 && kind == 2) {
						_allExams[i].score = Integer.valueOf(kind_3_1_value);
					} else if (type == 2 && kind == 2) {
						_allExams[i].score = Integer.valueOf(kind_3_2_value);
					}
					CTotal.moveToNext();
				}
			}
			CTotal.close();
			c.close();
		}
	}

	/**
	 * Paints the current single-choice question: the counter shows position/total, the options are
	 * bound, blank options are hidden, and a stored answer is re-checked when state is 1.
	 * Re-checking fires the radio listener, which takes its state-1 branch and so schedules no
	 * advance.
	 */
	public void onpaint() {
		radio4.setText(ExamID + "/" + _allExams.length);
		int id = ExamID - 1;
		String A = _allExams[id].A.toString();
		String B = _allExams[id].B.toString();
		String C = _allExams[id].C.toString();
		String D = _allExams[id].D.toString();
		String state = _allExams[id].state.toString();
		String useranswer = _allExams[id].useranswer.toString().trim();
		signalBindExam();
		JudgeSignalAnswer(A, B, C, D);
		if (state.equals("1")) {
			signalAnswer(useranswer);
		}

	}

	public void signalBindExam() {
		radios.clearCheck();
		txt_content.setText(_allExams[ExamID - 1].content.toString());
		radioA.setText("A.  " + _allExams[ExamID - 1].A.toString());
		radioB.setText("B.  " + _allExams[ExamID - 1].B.toString());
		radioC.setText("C.  " + _allExams[ExamID - 1].C.toString());
		radioD.setText("D.  " + _allExams[ExamID - 1].D.toString());
	}

	/**
	 * Anything other than a single letter A-D, including an empty string, leaves every radio
	 * unchecked.
	 */
	public void signalAnswer(String useranswer) {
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
		}
	}

	/**
	 * An empty option text hides its radio as INVISIBLE, so the layout keeps its space.
	 */
	public void JudgeSignalAnswer(String A, String B, String C, String D) {
		if (A.equals("") || A.equals(null)) {
			radioA.setVisibility(View.INVISIBLE);
		} else
			radioA.setVisibility(View.VISIBLE);

		if (B.equals("") || B.equals(null)) {
			radioB.setVisibility(View.INVISIBLE);
		} else
			radioB.setVisibility(View.VISIBLE);

		if (C.equals("") || C.equals(null)) {
			radioC.setVisibility(View.INVISIBLE);
		} else
			radioC.setVisibility(View.VISIBLE);

		if (D.equals("") || D.equals(null)) {
			radioD.setVisibility(View.INVISIBLE);
		} else
			radioD.setVisibility(View.VISIBLE);
	}

	/**
	 * Multi-choice counterpart of onpaint: it binds the checkboxes and re-ticks the stored letters
	 * when the question is already answered.
	 */
	public void onMultiPaint() {
		radio4.setText(ExamID + "/" + _allExams.length);
		int id = ExamID - 1;
		String A = _allExams[id].A.toString();
		String B = _allExams[id].B.toString();
		String C = _allExams[id].C.toString();
		String D = _allExams[id].D.toString();
		String state = _allExams[id].state.toString();
		String useranswer = _allExams[id].useranswer.toString().trim();
		multiBindExam();
		JudgeMultiAnswer(A, B, C, D);
		if (state.equals("1")) {
			multiAnswer(useranswer);
		}

	}

	/**
	 * Unchecking fires the checkbox listeners, which reset str_chk_A to str_chk_D, so ticks from
	 * the previous question do not carry into this submit.
	 */
	public void multiBindExam() {
		chk_A.setChecked(false);
		chk_B.setChecked(false);
		chk_C.setChecked(false);
		chk_D.setChecked(false);
		txt_content.setText(_allExams[ExamID - 1].content.toString());
		chk_A.setText("A.  " + _allExams[ExamID - 1].A.toString());
		chk_B.setText("B.  " + _allExams[ExamID - 1].B.toString());
		chk_C.setText("C.  " + _allExams[ExamID - 1].C.toString());
		chk_D.setText("D.  " + _allExams[ExamID - 1].D.toString());
	}

	/**
	 * Each letter in the stored string ticks its box and other characters are skipped; for
	 * example, "A C" ticks A and C.
	 */
	public void multiAnswer(String useranswer) {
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
			}
		}
	}

	/**
	 * Hides each checkbox whose option text is empty, as JudgeSignalAnswer does for the radios.
	 */
	public void JudgeMultiAnswer(String A, String B, String C, String D) {
		if (A.equals("") || A.equals(null)) {
			chk_A.setVisibility(View.INVISIBLE);
		} else
			chk_A.setVisibility(View.VISIBLE);

		if (B.equals("") || B.equals(null)) {
			chk_B.setVisibility(View.INVISIBLE);
		} else
			chk_B.setVisibility(View.VISIBLE);

		if (C.equals("") || C.equals(null)) {
			chk_C.setVisibility(View.INVISIBLE);
		} else
			chk_C.setVisibility(View.VISIBLE);

		if (D.equals("") || D.equals(null)) {
			chk_D.setVisibility(View.INVISIBLE);
		} else
			chk_D.setVisibility(View.VISIBLE);
	}

	/**
	 * The first answer to a question (state 0) records it and, unless the question is last,
	 * schedules the clear and the advance. A later change (state 1) only overwrites the answer, so
	 * re-painting an answered question never auto-advances.
	 */
	public void AlertUserAnswer(String userAnswer) {
		String rightanser = _allExams[ExamID - 1].answer.toString().trim();
		if (!userAnswer.trim().equals("")) {

			if (_allExams[ExamID - 1].state == 0) {
				_allExams[ExamID - 1].useranswer = userAnswer;
				_allExams[ExamID - 1].state = 1;
				
				if (ExamID != _allExams.length) {

					Ctask = new ClearTimerTask();
					timer.schedule(Ctask, 950);
					task = new MyTimerTask();// 1秒后切换到下一题
					timer.schedule(task, 1000);
				} else
					Toast.makeText(OnlineActivity.this, "最后一题",
							Toast.LENGTH_SHORT).show();

			} else if (_allExams[ExamID - 1].state == 1) {
				_allExams[ExamID - 1].useranswer = userAnswer;
				_allExams[ExamID - 1].state = 1;
				if (ExamID == _allExams.length) {
					Toast.makeText(OnlineActivity.this, "最后一题",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows the key for the current question by checking its letters and revealing the hint text,
	 * without changing the stored answer.
	 */
	public void tipInfoAnswer() {
		String rightAnswer = _allExams[ExamID - 1].answer;
		radio4.setText(ExamID + "/" + _allExams.length);
		JudgeType();
		if (MultiState) {
			multiBindExam();
			multiAnswer(rightAnswer);
		} else {
			signalBindExam();
			signalAnswer(rightAnswer);
		}

		txt_tipinfo.setVisibility(View.VISIBLE);
		txt_tipinfo.setText("正确答案：" + rightAnswer);
	}

	/**
	 * Type 1 shows the checkbox group and the submit button; every other type uses the radio
	 * group.
	 */
	public void JudgeType() {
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
		// 停止倒计时，避免关闭后自动交卷访问已关闭的数据库
		if (time != null)
			time.cancel();
		// The Timer is stopped so no queued task posts to the handler after the database is
		// closed.
		timer.cancel();
		db.close();
		super.onDestroy();
	}

	/**
	 * Builds {"userDate":[...]} with one object of seven columns per cursor row, stores the text
	 * in jsonString and closes the cursor.
	 */
	private void changeArrayDateToJson(Cursor c) {

		jsonArray = null;
		object = null;
		jsonArray = new JSONArray();
		object = new JSONObject();

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i = i + 1) {
				object2 = new JSONObject();
				try {

					object2.put("questionId",
							c.getString(c.getColumnIndex("questionId")));
					object2.put("useranswer",
							c.getString(c.getColumnIndex("useranswer")));
					object2.put("className",
							c.getString(c.getColumnIndex("className")));
					object2.put("personName",
							c.getString(c.getColumnIndex("personName")));
					object2.put("identity",
							c.getString(c.getColumnIndex("identity")));
					object2.put("WorkName",
							c.getString(c.getColumnIndex("WorkName")));
					object2.put("CenterName",
							c.getString(c.getColumnIndex("CenterName")));

					jsonArray.put(object2);
					c.moveToNext();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		c.close();
		try {
			object.put("userDate", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString = null;
		jsonString = object.toString();
	}

	// 服务相关代码
	public String CallWebService(String MethodName, Map<String, String> Params) {
		// Each map entry becomes a SOAP property under the service namespace, sent in a SOAP 1.2
		// envelope with dotNet set. Transport and parse errors are only logged, and the method
		// returns the response primitive as text, or null.
		SoapObject request = new SoapObject(webs.Namespace(), MethodName);
		if (Params != null) {
			Iterator<Map.Entry<String, String>> iter = Params.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		envelope.dotNet = true;

		HttpTransportSE se = new HttpTransportSE(webs.WEB_SERVICE_URL());
		try {
			se.call(null, envelope);
		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			if (result != null) {
				return result.toString();
			}
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * params[0] must be the method name, and an optional params[1] holds its argument map. A null
	 * reply shows a network toast and finishes the activity; otherwise the method name and the
	 * reply are joined with "@" for parseJSONArray.
	 */
	public void Request(final Object... params) {

		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				if (params != null && params.length == 2) {
					return CallWebService((String) params[0], (Map<String, String>) params[1]);
				} else if (params != null && params.length == 1) {
					return CallWebService((String) params[0], null);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					parseJSONArray(params[0] + "@" + result);
				} else {
					Toast.makeText(OnlineActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute(params);

	}

	// 解析数据
	public void parseJSONArray(String json) {
		// The text before "@" selects the handler and the next part is the service reply. For
		// SysExamScore, a reply of "true" deletes this candidate's local exam rows, and the
		// activity finishes whatever the reply.
		String UseMethod = json.split("@")[0].toString();
		String data = json.split("@")[1].toString();

		switch (UseMethod) {
		case "SysExamScore":
			// sqllite数据更新
			if (data.equals("true")) {
				db.delete("exam", "CenterName=? and WorkName=? and identity=?",
						new String[] { CenterName, WorkName, identity });
			} else if (data.equals("false")) {

			}
			break;

		}
		finish();
	}

	// 返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only shows a warning toast, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "考试过程中。。。如果强行关闭，成绩作废！",
					Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Checking radio1 runs the same hand-in path as tapping it, so time-out submits the
			// exam automatically.
			radio1.setChecked(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Shows whole minutes and seconds without zero padding; for example, 125,000 ms left
			// displays "2:5".
			radio2.setText(String.valueOf((int) Math.floor(millisUntilFinished
					/ 1000 / 60))
					+ ":"
					+ String.valueOf((int) Math.floor(millisUntilFinished
							/ 1000 % 60)));
		}
	}
}
