/*
 * Runs a timed mock exam. It loads the unit's rule from the local SQLite table examconfig, draws
 * random questions per type and kind through CombinArray into _allExams, and shows the question
 * picked by the 1-based ExamID. Radio answers are graded as soon as they are checked, and
 * multi-choice answers are graded on submit. Either path inserts wrong answers into the errors
 * table and deletes right ones from it. After a first answer on any question but the last, a Timer
 * posts to a main-thread Handler, which clears the radios at 950 ms and moves to the next question
 * at 1000 ms. Every move calls JudgeType before drawing, since JudgeType sets MultiState, which
 * chooses between onpaint and onMultiPaint.
 */
package com.ixrara.coalsecond;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 模拟考试页面
 */
public class ModelActivity extends Activity {
	/**
	 * Only receives the swipe gestures that move between questions.
	 */
	private View ExamCard;
	private Button left_btn;// 返回按钮
	private Button submit;// 提交按钮
	private View checkteam;// 显示多选项的团队
	private View radioteam;// 显示单选的团队
	private TextView txt_tipinfo;//答案提示信息
	private TextView txt_content;//题目内容
	private RadioGroup radios;// 选项单选
	private RadioButton radioA;// A
	private RadioButton radioB;// B
	private RadioButton radioC;// C
	private RadioButton radioD;// D
	private RadioButton radioE;// E
	private RadioButton radioF;// F
	private RadioGroup radioGroup1;// 功能单选（交卷、时间、答题卡）
	private RadioButton radio1;// 交卷
	private RadioButton radio2;//时间
	private RadioButton radio4;//页码
	private CheckBox chk_A;// A
	private CheckBox chk_B;// B
	private CheckBox chk_C;// C
	private CheckBox chk_D;// D
	private CheckBox chk_E;// E
	private CheckBox chk_F;// F
	
	/**
	 * Per-letter flags kept by the checkbox listeners: each holds its letter while checked and ""
	 * otherwise, so joining A to F in order gives an alphabetical answer, e.g. B and D checked
	 * gives "BD".
	 */
	private String str_chk_A;// A
	private String str_chk_B;// B
	private String str_chk_C;// C
	private String str_chk_D;// D
	private String str_chk_E;// E
	private String str_chk_F;// F
	private String str_answer;//答案拼装
	
	/**
	 * Set only by JudgeType from the current question's type; it is null until JudgeType first
	 * runs.
	 */
	private Boolean MultiState;// 多选还是单选状态(多选：true，单选：false)
	private SharedPreferences preferences;// SharedPreferences对象
	private String WorkName;//当前单位
	private String CenterName;//当前用户中心
	/**
	 * 1-based position in _allExams, so every array access uses ExamID - 1; moves keep it within
	 * 1.._allExams.length.
	 */
	private int ExamID = 1;// 题号
	/**
	 * Exam length in minutes, turned into milliseconds for TimeCount.
	 */
	private Integer ConfigTime;// 配置表中考试时间
	private Integer PassScore;// 配置表中通过线
	/**
	 * Filled by GetExamTable; unanswered entries hold useranswer " ", and answered ones have state
	 * 1.
	 */
	private Exam[] _allExams;// 题库
	SQLiteDatabase db;// 数据库对象
	
	private TimeCount time;//计时器对象
	/**
	 * One background Timer shared by task and Ctask; both only post messages, so all view changes
	 * happen in handler on the main thread.
	 */
	private Timer timer;
	private Handler handler;//新建Handler对象
	/**
	 * Kept so a pending auto-advance can be cancelled when the user moves or answers again.
	 */
	private MyTimerTask task;//1秒后切换下一题
	private ClearTimerTask Ctask;//0.95秒后清空单选选项
	private float startX;//触摸起始X轴坐标
	
	/**
	 * Sets up views, handler, database and settings in that order, builds the paper, then binds
	 * every listener only when at least one question was drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before Init, whose findViewById calls need this layout.
		setContentView(R.layout.exampage);
		//初始化控件
		Init();
		
		// 实例化Handler方法体
		HandlerMothd();
		
		// 数据库对象
		db = openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		
		// WorkName and CenterName must be read before GetExamTable, because its queries filter on
		// them; both default to empty strings.
		preferences = getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
		WorkName = preferences.getString("WorkName", "");
		CenterName = preferences.getString("CenterName", "");
		
		//获取模拟考试规则
		GetExamTable();
		
		// With no questions, nothing is drawn, no countdown starts and no listener is bound below.
		if(_allExams.length==0){
			Toast.makeText(ModelActivity.this, "无试题无法进行模拟考试", Toast.LENGTH_LONG).show();
		}else{
			// 判断单多选显示
			JudgeType();
			// 绘制界面
			if (MultiState) {
				onMultiPaint();
			} else {
				onpaint();
			}			
			// 考试倒计时，每秒刷新一次
			time = new TimeCount(ConfigTime * 60 * 1000,1000);
			// 启动计时器
			time.start();
			//返回上一级按钮
			left_btn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					BackDialog();
				}
			});
			// ACTION_DOWN records x, and ACTION_UP compares it: a move more than 50 px to the
			// right goes back one question, and more than 50 px to the left goes forward.
			// Returning true claims the gesture so that ACTION_UP is delivered.
			ExamCard.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    // 获取水平X轴坐标
	                    startX = event.getX();
	                    break;
	                case MotionEvent.ACTION_UP:
	                    // 如果大于所设定的值，则从左往右划手势返回上一题
	                    if (event.getX() - startX > 50) {
	                        // Before the index changes, the radios and the tip are cleared and any
	                        // pending auto-advance is cancelled, so the timer cannot move past the
	                        // question the user picked.
	                        if (ExamID>1) {
	                        	radios.clearCheck();
	                        	//清空提示信息
	                 			txt_tipinfo.setText("");
	                 			txt_tipinfo.setVisibility(View.INVISIBLE);	                 			
	                        	if (task != null) {
	                        		task.cancel();
	                        	}
	                        	ExamID=ExamID-1;
	                        	JudgeType();
	                        	if (MultiState) {
	                    			onMultiPaint();
	                    		} else {
	                    			onpaint();
	                    		}
	                        } else {
	                        	Toast.makeText(ModelActivity.this, "第一题", Toast.LENGTH_SHORT).show();
	                        }
	                    }
	                    // 如果大于所设定的值，则从右往左划手势打开下一题
	                    if (startX - event.getX() > 50) {
	                    	 // Upper bound check: forward swipes stop at the last question, e.g.
	                    	 // 50 of 50.
	                    	 if (ExamID!=_allExams.length) {
	                         	radios.clearCheck();
	                         	//清空提示信息
	                  			txt_tipinfo.setText("");
	                  			txt_tipinfo.setVisibility(View.INVISIBLE);
	                         	if (task != null) {
	                         		task.cancel();
	                         	}
	                         	ExamID=ExamID+1;                         	
	                         	JudgeType();
	                         	if (MultiState) {
	                        		onMultiPaint();
	                        	} else {
	                        		onpaint();
	                        	}
	                         } else {
	                         	Toast.makeText(ModelActivity.this, "最后一题", Toast.LENGTH_SHORT).show();
	                         }
	                    }
	                    break;
	                }	                
	                return true;
	            }
	        });
			// RadioGroup事件绑定
			radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The " " default matters because clearCheck fires this listener with
					// checkedId -1, and AlertUserAnswer ignores input that trims to "". Clearing
					// the radios therefore never records an answer.
					String cmdtxt = " ";
					switch (checkedId) {
					case R.id.radioA:
						// substring(2) drops the "A." prefix and trim drops the padding. For type
						// 2 questions, GetExamTable replaced the stored letters with two labels,
						// and this step maps whichever label a button shows back to "A" or "B". So
						// if radioA shows the second label, checking it records "B".
						if (radioA.getText().toString().substring(2).trim().equals("正确")) {
							cmdtxt = "A";
						} else if (radioA.getText().toString().substring(2).trim().equals("错误")) {
							cmdtxt = "B";
						} else {
							cmdtxt = "A";
						}
						break;
					case R.id.radioB:
						if (radioB.getText().toString().substring(2).trim().equals("正确")) {
							cmdtxt = "A";
						} else if (radioB.getText().toString().substring(2).trim().equals("错误")) {
							cmdtxt = "B";
						} else {
							cmdtxt = "B";
						}
						break;
					case R.id.radioC:
						cmdtxt = "C";
						break;
					case R.id.radioD:
						cmdtxt = "D";
						break;
					case R.id.radioE:
						cmdtxt = "E";
						break;
					case R.id.radioF:
						cmdtxt = "F";
						break;
					}
					//执行提交答案动作
					AlertUserAnswer(cmdtxt);
				}
			});
			// 功能RadioGroup事件绑定
			radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @SuppressLint("NewApi")
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					// Hand-in: adds the score of each question whose stored useranswer exactly
					// equals answer, then passes the total and PassScore to EndExamActivity and
					// finishes this page.
					case R.id.radio1:
						//交卷
						Integer sum= 0;
						for (int i = 0; i < _allExams.length; i++) {
							if (_allExams[i].useranswer.equals(_allExams[i].answer)) {
								sum=sum+_allExams[i].score;
							}
						}
						Intent intent = new Intent(ModelActivity.this, EndExamActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("ExamType", "模拟考试");
						bundle.putInt("sum", sum);
						bundle.putInt("PassScore", PassScore);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						// Unchecking lets the same tab fire again later, because RadioGroup only
						// reports changes.
						radioGroup1.clearCheck();
						break;
					case R.id.radio2:
						// The time tab only shows the countdown text; a tap just unchecks it.
						radioGroup1.clearCheck();
						break;
					case R.id.radio4:
						//答题卡：按作答状态、对错和是否当前题显示不同背景
						AlertDialog.Builder builder = new AlertDialog.Builder(ModelActivity.this);
						// Answer card: a grid with one numbered cell per question, coloured by
						// answered state, correctness and whether it is the current question.
						builder.setTitle("答题卡");
						View AnswerCard = LayoutInflater.from(ModelActivity.this).inflate(R.layout.answercard, null);
						builder.setView(AnswerCard);							
						final AlertDialog dialog = builder.create();
						dialog.show();
						//显示网格
						GridView gr = (GridView) AnswerCard.findViewById(R.id.GridView1);
						BaseAdapter adapter = new BaseAdapter() {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// Builds a new cell for each position: a TextView sized from
								// dimens and labelled with the 1-based number.
								TextView text = new TextView(ModelActivity.this);
								Resources res = getResources();
								text.setWidth((int)res.getDimension(R.dimen.text_width));// 设置控件宽度  
								text.setHeight((int)res.getDimension(R.dimen.text_height));// 设置控件高度 
								text.setGravity(Gravity.CENTER);
								text.setText(String.valueOf(position+1));
								//动态变换背景图
								TypedArray icons=res.obtainTypedArray(R.array.plain_arr);
								// Indices into plain_arr: answered and current gives 5 if right, 4
								// if wrong; answered elsewhere gives 2 or 1; unanswered gives 3 if
								// current, 0 otherwise.
								if(_allExams[position].state==1){
									if (position==ExamID-1) {
										if (_allExams[position].useranswer.equals(_allExams[position].answer)) {
											text.setBackground(icons.getDrawable(5)); 
										} else {
											text.setBackground(icons.getDrawable(4));
										}
									} else {
										if (_allExams[position].useranswer.equals(_allExams[position].answer)) {
											text.setBackground(icons.getDrawable(2));
										} else {
											text.setBackground(icons.getDrawable(1));
										}
									}
								}else{
									if (position==ExamID-1) {
										text.setBackground(icons.getDrawable(3));
									} else {
										text.setBackground(icons.getDrawable(0));
									}
								}
								// Released after each cell, because a new TypedArray is obtained
								// on every getView call.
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
						//gr绑定动态变化的适配器
						gr.setAdapter(adapter);
						//选中卡片跳转到对应题目上
						gr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Same reset as a swipe, so no pending advance or old tip leaks
								// into the chosen question.
								radios.clearCheck();
								//清空提示信息
		                 		txt_tipinfo.setText("");
		                 		txt_tipinfo.setVisibility(View.INVISIBLE);
								if (task != null) {
									task.cancel();
								}
								// Grid positions are 0-based, so tapping cell 0 selects ExamID 1.
								ExamID = position + 1;
					            JudgeType();		                 			
		                		if (MultiState) {
		                    		onMultiPaint();
		                    	} else {
		                    		onpaint();
		                    	}
								dialog.dismiss();
							}
						});
						// Unchecked so the card tab can be opened again.
						radioGroup1.clearCheck();
						break;
					}
				}
			});
			// 提交事件
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//拼接多选用户答案				
					str_answer=(str_chk_A + str_chk_B + str_chk_C + str_chk_D + str_chk_E + str_chk_F).trim();
					// The stored right answer is trimmed, so stored padding does not break the
					// string comparison.
					String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
					if (!str_answer.trim().equals("")) {
						// Unlike AlertUserAnswer, submit does not tell a first answer from a
						// repeat: it always regrades and schedules the advance unless this is the
						// last question.
						_allExams[ExamID-1].useranswer = str_answer;
						_allExams[ExamID-1].state = 1;
						if (str_answer.equals(rightAnswer)) {
							//答案正确且错题表里有就删除该题
							Cursor c = db.query("errors", null, "questionId=?",
									new String[] { _allExams[ExamID - 1].questionId }, null, null, null);
							// When the answer is right, the question's row in errors is removed if
							// one exists.
							if (c != null && c.moveToFirst()) {
								db.delete("errors", "questionId=?",	new String[] { _allExams[ExamID - 1].questionId });
							}
							c.close();
						} else {
							//答案错误且错题表里没有就记录这道题
							ContentValues values = new ContentValues();
							// The row is inserted only when the query finds none, so one question
							// never gets two rows in errors.
							boolean signal = true;
							Cursor c = db.query("errors", null, "questionId=?", new String[] {_allExams[ExamID - 1].questionId },
									null, null, null);
							if (c != null && c.moveToNext()) {
								signal = false;
							}
							if (signal) {
								values.put("questionId", _allExams[ExamID - 1].questionId);
								values.put("WorkName", WorkName);
								values.put("type", _allExams[ExamID - 1].type);
								db.insert("errors", null, values);
								values.clear();
							}
							c.close();
						}
						if (ExamID != _allExams.length) {
							//打开清空任务
							Ctask = new ClearTimerTask();
							timer.schedule(Ctask,950);
							//1秒后自动切换下一题
							if (task != null) {
								task.cancel();
							}
							// Any older advance was cancelled just above, so only one move is ever
							// pending.
							task = new MyTimerTask();
							timer.schedule(task, 1000);
						} else {
							Toast.makeText(ModelActivity.this, "最后一题", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			// multiBindExam unchecks every box, and these listeners then reset the flags to "".
			// multiAnswer re-checks boxes, which rebuilds the flags from a saved answer.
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
	}
	
	/**
	 * 生成答题卡编号列表
	 */
	private List<Map<String, Object>> GetCard(){
		// Builds one map per question whose "name" is its 1-based number, e.g. 3 questions gives
		// names 1, 2, 3.
		List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < _allExams.length; i++) {
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("name", i+1);
			dataList.add(map);
		}
		return dataList;
	}
	
	/**
	 * 初始化控件
	 */
	public void Init(){
		// Binds view fields; it must run after setContentView.
		left_btn = (Button) findViewById(R.id.left_btn);//返回BTN
		checkteam = findViewById(R.id.checkteam);//多选模块
		radioteam = findViewById(R.id.radioteam);//单选模块
		ExamCard = findViewById(R.id.examcard);//试题题目背景
		txt_tipinfo = (TextView) findViewById(R.id.txt_tipinfo);//答案提示
		txt_content = (TextView) findViewById(R.id.txt_content);//试题内容
		radios = (RadioGroup) findViewById(R.id.radios);//单选模块
		radioA = (RadioButton) findViewById(R.id.radioA);//A
		radioB = (RadioButton) findViewById(R.id.radioB);//B
		radioC = (RadioButton) findViewById(R.id.radioC);//C
		radioD = (RadioButton) findViewById(R.id.radioD);//D
		radioE = (RadioButton) findViewById(R.id.radioE);//E
		radioF = (RadioButton) findViewById(R.id.radioF);//F
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);//功能单选
		radio1 = (RadioButton) findViewById(R.id.radio1);//交卷
		radio2 = (RadioButton) findViewById(R.id.radio2);//时间
		radio4 = (RadioButton) findViewById(R.id.radio4);//答题卡
		chk_A = (CheckBox) findViewById(R.id.ckb_A);//A
		chk_B = (CheckBox) findViewById(R.id.ckb_B);//B
		chk_C = (CheckBox) findViewById(R.id.ckb_C);//C
		chk_D = (CheckBox) findViewById(R.id.ckb_D);//D
		chk_E = (CheckBox) findViewById(R.id.ckb_E);//E
		chk_F = (CheckBox) findViewById(R.id.ckb_F);//F
		// The flags start as empty strings, so the submit concatenation never contains the text
		// "null".
		str_chk_A="";
		str_chk_B="";
		str_chk_C="";
		str_chk_D="";
		str_chk_E="";
		str_chk_F="";
		submit = (Button) findViewById(R.id.btn_submit);//提交
		// The tip stays hidden until tipInfoAnswer shows it.
		txt_tipinfo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 实例化Handler方法体
	 */
	public void HandlerMothd(){
		// The Timer is created here, so it exists before any task is scheduled. The no-argument
		// Handler binds to the thread that calls this method; onCreate calls it, so messages run
		// on the main thread.
		timer = new Timer();
		// 新建Handler对象
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 advances one question (from MyTimerTask), and what 1 clears the radios
				// (from ClearTimerTask).
				Log.i("msg", String.valueOf(msg.what));
				if (msg.what == 0) {
					// ExamID is raised here with no bound check. The move is only scheduled when
					// the question is not the last, and is cancelled when the user moves on or
					// submits again, which keeps the index inside _allExams.
					ExamID = ExamID + 1;
					// 判断单多选显示
					JudgeType();
					if (MultiState) {
						onMultiPaint();
					} else {
						onpaint();
					}
					// The fired task is dropped so later code sees no pending advance.
					if (timer != null && task != null) {
						task.cancel();
						task = null;
					}
				} else if (msg.what == 1) {
					// Clearing fires the radio listener with -1, which records nothing.
					radios.clearCheck();
					if (timer != null && Ctask != null) {
						Ctask.cancel();
						Ctask = null;
					}
				}
			}
		};
	}
	
	/**
	 * 获取模拟考试规则
	 */
	public void GetExamTable(){
		// Reads the rule for the current unit. The columns kind_N_num and kind_N_value are comma
		// lists with at least three entries: entry j gives the count and the score per question
		// for type j in kind N-1.
		Cursor c = db.query("examconfig", null, "WorkName=?", new String[]{WorkName}, null, null, null);
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				//获取配置表站内参数
				ConfigTime = Integer.valueOf(c.getString(c.getColumnIndex("time")).toString());
				PassScore = Integer.valueOf(c.getString(c.getColumnIndex("passmark")).toString());

				// Example: kind_1_num "10,5,5" with kind_1_value "1,2,1" asks for 10 type-0, 5
				// type-1 and 5 type-2 questions of kind 0, scoring 1, 2 and 1 each.
				String kind_1_0_num = c.getString(c.getColumnIndex("kind_1_num")).split(",")[0].toString();
				String kind_1_0_value = c.getString(c.getColumnIndex("kind_1_value")).split(",")[0].toString();
				String kind_1_1_num = c.getString(c.getColumnIndex("kind_1_num")).split(",")[1].toString();
				String kind_1_1_value = c.getString(c.getColumnIndex("kind_1_value")).split(",")[1].toString();
				String kind_1_2_num = c.getString(c.getColumnIndex("kind_1_num")).split(",")[2].toString();
				String kind_1_2_value = c.getString(c.getColumnIndex("kind_1_value")).split(",")[2].toString();
				Integer kind_1_num = Integer.valueOf(kind_1_0_num) + Integer.valueOf(kind_1_1_num) + Integer.valueOf(kind_1_2_num);

				String kind_2_0_num = c.getString(c.getColumnIndex("kind_2_num")).split(",")[0].toString();
				String kind_2_0_value = c.getString(c.getColumnIndex("kind_2_value")).split(",")[0].toString();
				String kind_2_1_num = c.getString(c.getColumnIndex("kind_2_num")).split(",")[1].toString();
				String kind_2_1_value = c.getString(c.getColumnIndex("kind_2_value")).split(",")[1].toString();
				String kind_2_2_num = c.getString(c.getColumnIndex("kind_2_num")).split(",")[2].toString();
				String kind_2_2_value = c.getString(c.getColumnIndex("kind_2_value")).split(",")[2].toString();
				Integer kind_2_num = Integer.valueOf(kind_2_0_num) + Integer.valueOf(kind_2_1_num) + Integer.valueOf(kind_2_2_num);

				String kind_3_0_num = c.getString(c.getColumnIndex("kind_3_num")).split(",")[0].toString();
				String kind_3_0_value = c.getString(c.getColumnIndex("kind_3_value")).split(",")[0].toString();
				String kind_3_1_num = c.getString(c.getColumnIndex("kind_3_num")).split(",")[1].toString();
				String kind_3_1_value = c.getString(c.getColumnIndex("kind_3_value")).split(",")[1].toString();
				String kind_3_2_num = c.getString(c.getColumnIndex("kind_3_num")).split(",")[2].toString();
				String kind_3_2_value = c.getString(c.getColumnIndex("kind_3_value")).split(",")[2].toString();
				Integer kind_3_num = Integer.valueOf(kind_3_0_num) + Integer.valueOf(kind_3_1_num) + Integer.valueOf(kind_3_2_num);

				Integer ExamCount = kind_1_num + kind_2_num + kind_3_num;

				//获取数据库表中Random 对应题目数量总和
				Cursor c0_0 = CombinArray(0, 0, Integer.valueOf(kind_1_0_num));//k1,t0数据表
				Cursor c0_1 = CombinArray(1, 0, Integer.valueOf(kind_1_1_num));//k1,t1数据表
				Cursor c0_2 = CombinArray(2, 0, Integer.valueOf(kind_1_2_num));//k1,t2数据表
				Cursor c1_0 = CombinArray(0, 1, Integer.valueOf(kind_2_0_num));//k2,t0数据表
				Cursor c1_1 = CombinArray(1, 1, Integer.valueOf(kind_2_1_num));//k2,t1数据表
				Cursor c1_2 = CombinArray(2, 1, Integer.valueOf(kind_2_2_num));//k2,t2数据表
				Cursor c2_0 = CombinArray(0, 2, Integer.valueOf(kind_3_0_num));//k3,t0数据表
				Cursor c2_1 = CombinArray(1, 2, Integer.valueOf(kind_3_1_num));//k3,t1数据表
				Cursor c2_2 = CombinArray(2, 2, Integer.valueOf(kind_3_2_num));//k3,t2数据表
				Cursor[] cursors = { c0_0, c0_1, c0_2, c1_0, c1_1, c1_2, c2_0, c2_1, c2_2 };
				// MergeCursor chains the nine results in order, so the paper is grouped by kind
				// and then by type, and is random only within each group.
				Cursor CTotal = new MergeCursor(cursors);
				
				//数组个数赋值
				_allExams= new Exam[CTotal.getCount()];
				
				//遍历数据表
				if (CTotal != null&& CTotal.moveToFirst()) {
					for (int i = 0; i < CTotal.getCount(); i++) {
						_allExams[i] = new Exam();
						
						// type and kind are read as text and parsed, so a non-numeric value throws
						// NumberFormatException.
						Integer type = Integer.valueOf(CTotal.getString(CTotal.getColumnIndex("type")));
						Integer kind = Integer.valueOf(CTotal.getString(CTotal.getColumnIndex("kind")));
						String A = CTotal.getString(CTotal.getColumnIndex("A"));
						String B = CTotal.getString(CTotal.getColumnIndex("B"));
						//判断类型，判断选项
						switch (type) {
						// Type 2 stores its options as letters; they become the two labels that
						// the radio listener turns back into "A" or "B".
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
						// Sets the 1-based ID and copies the row's content, options and answer
						// into the new entry.
						_allExams[i].ID = i + 1;
						_allExams[i].questionId = CTotal.getString(CTotal.getColumnIndex("questionId"));
						_allExams[i].content = CTotal.getString(CTotal.getColumnIndex("content"));
						_allExams[i].A = A;
						_allExams[i].B = B;
						_allExams[i].C = CTotal.getString(CTotal.getColumnIndex("C"));
						_allExams[i].D = CTotal.getString(CTotal.getColumnIndex("D"));
						_allExams[i].E = CTotal.getString(CTotal.getColumnIndex("E"));
						_allExams[i].F = CTotal.getString(CTotal.getColumnIndex("F"));
						_allExams[i].answer = CTotal.getString(CTotal.getColumnIndex("answer"));
						// " " marks an unanswered question; onpaint trims it to "", which matches
						// no radio.
						_allExams[i].useranswer = " ";
						_allExams[i].type = type;
						_allExams[i].kind = kind;
						
						// The score comes from the rule entry for this (type, kind) pair; a pair
						// outside 0..2 leaves score unset.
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
				// Closing the MergeCursor also closes the nine cursors it wraps.
				CTotal.close();
				c.close();
			}
		} else {
			c.close();
			// 无规则时题库为空
			_allExams = new Exam[0];
			// The empty array makes onCreate skip drawing and show its own message too.
			Toast.makeText(ModelActivity.this, "无模拟考试规则", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 获取数据库表中Random 对应题目
	 */
	public Cursor CombinArray(Integer type, Integer kind,Integer RandonCount) {
		// Picks up to RandonCount random unused questions (state=0) of one type and kind. The
		// ordering string " RANDOM() limit n" becomes ORDER BY RANDOM() LIMIT n, so 0 gives no
		// rows.
		Cursor c;
		// The two listed centre names draw from the fixed unit name; any other centre draws from
		// the user's own WorkName.
		switch (CenterName) {
		case "管理人员":
			c = db.query("question", null,"WorkName=?  and type=? and kind=? and state=0",
					new String[] { "煤炭生产经营单位",String.valueOf(type), String.valueOf(kind)},null, null, " RANDOM() limit " + RandonCount);
			break;
		case "负责人":
			c = db.query("question", null,"WorkName=?  and type=? and kind=? and state=0",
					new String[] { "煤炭生产经营单位",String.valueOf(type), String.valueOf(kind)},null, null, " RANDOM() limit " + RandonCount);
			break;
		default:
			c = db.query("question", null,"WorkName=?  and type=? and kind=? and state=0",
					new String[] { WorkName,String.valueOf(type), String.valueOf(kind) },null, null, " RANDOM() limit " + RandonCount);
			break;
		}		
		if (c != null && c.moveToFirst()) {
		}
		return c;
	}
	
	/**
	 * 绘制界面
	 */
	public void onpaint() {
		// The counter tab shows position over total, e.g. "3/50". After that, binding, option
		// visibility and a saved answer are applied in that order.
		radio4.setText(ExamID + "/" + _allExams.length);
		int id = ExamID - 1;
		String A = _allExams[id].A.toString();
		String B = _allExams[id].B.toString();
		String C = _allExams[id].C.toString();
		String D = _allExams[id].D.toString();
		String E = _allExams[id].E.toString();
		String F = _allExams[id].F.toString();
		String state = _allExams[id].state.toString();
		// When state is 1, signalAnswer re-checks the saved choice. That check fires the radio
		// listener, which regrades it through the state-1 branch of AlertUserAnswer but schedules
		// no advance.
		String useranswer = _allExams[id].useranswer.toString().trim();
		// 绑定试题
		signalBindExam();
		// 判断signal答案显示
		JudgeSignalAnswer(A, B, C, D, E, F);
		// 答案控制
		if (state.equals("1")) {
			// 单选答案绑定
			signalAnswer(useranswer);
		}

	}
	
	// 单选试题绑定
	public void signalBindExam() {
		// The check is cleared before the texts change; the resulting listener call with -1
		// records nothing.
		radios.clearCheck();// 清除选项
		txt_content.setText(_allExams[ExamID-1].content.toString());
		radioA.setText("A.  " + _allExams[ExamID-1].A.toString());
		radioB.setText("B.  " + _allExams[ExamID-1].B.toString());
		radioC.setText("C.  " + _allExams[ExamID-1].C.toString());
		radioD.setText("D.  " + _allExams[ExamID-1].D.toString());
		radioE.setText("E.  " + _allExams[ExamID-1].E.toString());
		radioF.setText("F.  " + _allExams[ExamID-1].F.toString());
	}

	/**
	 * 单选完成答案绑定
	 */
	public void signalAnswer(String useranswer) {
		// Only a single letter A to F checks a radio; any other value, including "", leaves none
		// checked.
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

	/**
	 * 判断signal答案显示
	 */
	public void JudgeSignalAnswer(String A, String B, String C, String D,String E, String F) {
		// An empty option hides its button with INVISIBLE, so the button keeps its space in the
		// layout.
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

	/**
	 * 多选绘制界面
	 */
	public void onMultiPaint() {
		// The multi-choice twin of onpaint: it draws checkboxes, and its bind step resets the
		// flags.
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
		// 绑定试题
		multiBindExam();
		// 判断multi答案显示
		JudgeMultiAnswer(A, B, C, D, E, F);
		// 答案控制
		if (state.equals("1")) {
			// 多选答案绑定
			multiAnswer(useranswer);
		}
	}
	
	/**
	 * 多选试题绑定
	 */
	public void multiBindExam() {
		// Each uncheck fires that box's listener, so every flag returns to "" before any saved
		// answer is applied.
		chk_A.setChecked(false);// 设置不选
		chk_B.setChecked(false);// 设置不选
		chk_C.setChecked(false);// 设置不选
		chk_D.setChecked(false);// 设置不选
		chk_E.setChecked(false);// 设置不选
		chk_F.setChecked(false);// 设置不选
		txt_content.setText(_allExams[ExamID-1].content.toString());
		chk_A.setText("A.  " + _allExams[ExamID-1].A.toString());
		chk_B.setText("B.  " + _allExams[ExamID-1].B.toString());
		chk_C.setText("C.  " + _allExams[ExamID-1].C.toString());
		chk_D.setText("D.  " + _allExams[ExamID-1].D.toString());
		chk_E.setText("E.  " + _allExams[ExamID-1].E.toString());
		chk_F.setText("F.  " + _allExams[ExamID-1].F.toString());
	}

	/**
	 * 多选完成答案绑定
	 */
	public void multiAnswer(String useranswer) {
		// Checks one box per letter, so "ACD" checks A, C and D; characters outside A to F are
		// skipped.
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

	/**
	 * 判断multi答案显示
	 */
	public void JudgeMultiAnswer(String A, String B, String C, String D,
			String E, String F) {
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
	 * 提交答案并判断是否正确
	 */
	public void AlertUserAnswer(String userAnswer) {
		// Radio path. A first answer (state 0) is stored, graded and followed by the auto-advance
		// unless it is the last question; a repeat answer (state 1) is only stored and regraded.
		// userAnswer is compared untrimmed with the trimmed right answer.
		String rightAnswer = _allExams[ExamID - 1].answer.toString().trim();
		if (!userAnswer.trim().equals("")) {
			// 第一次做答
			if (_allExams[ExamID-1].state == 0) {
				// Saves the choice and marks the question answered before grading it.
				_allExams[ExamID-1].useranswer = userAnswer;
				_allExams[ExamID-1].state = 1;
				if (userAnswer.equals(rightAnswer)) {
					// 答案正确且错题表里有就删除该题
					Cursor c = db.query("errors", null, "questionId=?",
							new String[] { _allExams[ExamID - 1].questionId },
							null, null, null);
					if (c != null && c.moveToFirst()) {
						db.delete("errors", "questionId=?",
								new String[] { _allExams[ExamID - 1].questionId });
					}
					c.close();
				} else {
					// 答案错误且错题表里没有就记录这道题
					ContentValues values = new ContentValues();
					boolean signal = true;
					Cursor c = db.query("errors", null, "questionId=?",
							new String[] { _allExams[ExamID - 1].questionId },
							null, null, null);
					// A new cursor sits before its first row, so moveToNext here tests for a
					// matching row just as moveToFirst does above.
					if (c != null && c.moveToNext()) {
						signal = false;
					}
					if (signal) {
						values.put("questionId",
								_allExams[ExamID - 1].questionId);
						values.put("WorkName", WorkName);
						values.put("type", _allExams[ExamID - 1].type);
						db.insert("errors", null, values);
						values.clear();
					}
					c.close();
				}
				// 如果不是最后一题
				if (ExamID != _allExams.length) {
					// 打开清空任务
					Ctask = new ClearTimerTask();
					timer.schedule(Ctask, 950);
					// 1秒后自动切换下一题
					task = new MyTimerTask();
					timer.schedule(task, 1000);
				} else {
					Toast.makeText(ModelActivity.this, "最后一题", Toast.LENGTH_SHORT).show();
				}
			} else if (_allExams[ExamID-1].state == 1) {
				// 已作答后改选
				_allExams[ExamID-1].useranswer = userAnswer;
				// A changed answer only regrades and syncs the errors table; no advance is
				// scheduled.
				_allExams[ExamID-1].state = 1;
				if (userAnswer.equals(rightAnswer)) {
					// 答案正确且错题表里有就删除该题
					Cursor c = db.query("errors", null, "questionId=?",
							new String[] { _allExams[ExamID - 1].questionId },
							null, null, null);
					if (c != null && c.moveToFirst()) {
						db.delete("errors", "questionId=?",
								new String[] { _allExams[ExamID - 1].questionId });
					}
					c.close();
				} else {
					// 答案错误且错题表里没有就记录这道题
					ContentValues values = new ContentValues();
					boolean signal = true;
					Cursor c = db.query("errors", null, "questionId=?",
							new String[] { _allExams[ExamID - 1].questionId },
							null, null, null);
					if (c != null && c.moveToNext()) {
						signal = false;
					}
					if (signal) {
						values.put("questionId",
								_allExams[ExamID - 1].questionId);
						values.put("WorkName", WorkName);
						values.put("type", _allExams[ExamID - 1].type);
						db.insert("errors", null, values);
						values.clear();
					}
					c.close();
				}

				// 如果是最后一题
				if (ExamID == _allExams.length) {
					Toast.makeText(ModelActivity.this, "最后一题", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 显示正确答案
	 */
	public void tipInfoAnswer() {
		// Redraws the current question with the right answer checked. In radio mode that check
		// fires the radio listener, which stores the right answer as the user's answer through
		// AlertUserAnswer.
		String rightAnswer = _allExams[ExamID - 1].answer;
		radio4.setText(ExamID + "/" + _allExams.length);
		JudgeType();
		if (MultiState) {
			// 多选绑定试题
			multiBindExam();
			// 多选答案绑定
			multiAnswer(rightAnswer);
		} else {
			// 单选试题绑定
			signalBindExam();
			// 单选完成答案绑定
			signalAnswer(rightAnswer);
		}

		// Shown only here; each move between questions hides it again.
		txt_tipinfo.setVisibility(View.VISIBLE);
		txt_tipinfo.setText("正确答案：" + rightAnswer);
	}

	/**
	 * 判断单多选显示
	 */
	public void JudgeType() {
		// Only type 1 uses checkboxes and the submit button; types 0 and 2 use the radio group and
		// are graded on check.
		if (_allExams[ExamID-1].type == 1) {
			MultiState = true;
			submit.setVisibility(View.VISIBLE);// 设置显示
			checkteam.setVisibility(View.VISIBLE);// 设置显示
			radioteam.setVisibility(View.INVISIBLE);// 设置隐藏
		} else {
			MultiState = false;
			submit.setVisibility(View.INVISIBLE);// 设置隐藏
			checkteam.setVisibility(View.INVISIBLE);// 设置隐藏
			radioteam.setVisibility(View.VISIBLE);// 设置显示
		}
	}
	
	/**
	 * 设置返回提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the hand-in dialog; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackDialog();
		}
		return false;
	}

	public void BackDialog() {
		// The counts use the same rules as hand-in: answered means state 1, and a question scores
		// when useranswer equals answer.
		Integer count = 0;
		Integer sum= 0;
		for(int i=0;i<_allExams.length;i++){
			if(_allExams[i].state==1){
				count=count+1;
			}
			if (_allExams[i].useranswer.equals(_allExams[i].answer)) {
				sum=sum+_allExams[i].score;
			}
		}
		AlertDialog.Builder confirm = new AlertDialog.Builder(ModelActivity.this);
		confirm.setTitle("温馨提示");
		confirm.setMessage("您已答" + count + "题(共" + _allExams.length + "题),考试得分" + sum + "分,确定交卷?");
		// Confirming checks radio1, which runs the hand-in branch of the bar listener.
		confirm.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				radio1.setChecked(true);
			}
		});
		confirm.setNegativeButton("继续考试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = confirm.create();
		// Set to false so a tap outside cannot dismiss the dialog; the user must pick one of its
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		// 停止倒计时和切题定时器，避免关闭后再次交卷
		if (time != null) {
			// time is null when no questions were drawn, because the countdown starts only for a
			// non-empty paper.
			time.cancel();
		}
		// Discards any pending clear or advance, so no message reaches handler for a closed page.
		timer.cancel();
		// 关闭数据库
		db.close();
		super.onDestroy();
	}

	/**
	 * 切换下一题
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread and only posts what 0; the move itself happens in
			// handler.
			Message msg = handler.obtainMessage(0);
			msg.sendToTarget();
		}
	}

	/**
	 * 清空单选选项
	 */
	class ClearTimerTask extends TimerTask {
		@Override
		public void run() {
			// Posts what 1 so the radios are cleared on the main thread.
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
		}
	}

	/**
	 * 考试倒计时，结束时自动交卷
	 */
	public class TimeCount extends CountDownTimer {
		/**
		 * Built with ConfigTime in milliseconds and a 1000 ms interval, e.g. 90 minutes gives
		 * 5,400,000 ms; when time runs out, onFinish checks radio1 to hand in.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			radio1.setChecked(true);
		}

		/**
		 * Integer division gives minutes and the remainder gives seconds, e.g. 125,000 ms shows
		 * "2:5".
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// 设置倒计时时间
			radio2.setText((int) Math.floor(millisUntilFinished / 1000 / 60) + ":" + (int) Math.floor(millisUntilFinished / 1000 % 60));
		}
	}
}
