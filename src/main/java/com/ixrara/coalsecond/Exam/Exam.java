package com.ixrara.coalsecond.Exam;

/**
 * Holds one exam question and the user's answer. ID, score and state start at 0. State 0 marks a
 * question generated in step one, as the comment on state says.
 */
public class Exam {

    public String questionId;//第一步生成考试题获得试题编号
    public Integer state=0;//试题场景1标识从第二步获取考试题，0标识从第一步生成考试题，默认为0

    public int ID=0;
    public Integer kind;//题目种类，通用-全术-全工
    public Integer type;//题目类型，选择-判断
    public String content;//题目表述
    public String A;
    public String B;
    public String C;
    public String D;
    public String E;
    public String F;
    public String answer;
    public String useranswer;
    public Integer score=0;
}
