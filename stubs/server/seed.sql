-- Seed data of the stand-in exam and ad web service (stubs/server/standin/ExamServer.java).
-- The server loads it into an in-memory H2 database at start and on every reset.
CREATE TABLE OPERATION (OPERATIONID VARCHAR PRIMARY KEY, OPERATIONNAME VARCHAR NOT NULL);
INSERT INTO OPERATION VALUES ('1', '煤矿安全检查作业'), ('2', '煤矿提升机操作作业');

-- Works of the special operations, and of the three roles (管理人员 is stored as 理人员).
CREATE TABLE WORK (WORKTYPE VARCHAR, WORKID VARCHAR PRIMARY KEY, WORKNAME VARCHAR NOT NULL, OPERATIONNAME VARCHAR NOT NULL);
INSERT INTO WORK VALUES
 ('1', '11', '安全检查工', '煤矿安全检查作业'),
 ('1', '21', '信号把钩工', '煤矿提升机操作作业'),
 ('1', '22', '绞车司机', '煤矿提升机操作作业'),
 ('2', '31', '采煤班组长', '班组长'),
 ('2', '41', '煤矿主要负责人', '负责人'),
 ('2', '51', '煤矿安全生产管理人员', '理人员');

-- QUESTIONSTYPE 0 single, 1 multi, 2 true/false; QUESTIONSKIND 0-2.
CREATE TABLE QUESTION (QUESTIONSID VARCHAR PRIMARY KEY, QUESTIONSCONTENT VARCHAR NOT NULL,
 QUESTIONSA VARCHAR, QUESTIONSB VARCHAR, QUESTIONSC VARCHAR, QUESTIONSD VARCHAR, QUESTIONSE VARCHAR, QUESTIONSF VARCHAR,
 QUESTIONSANSWER VARCHAR NOT NULL, WORKNAME VARCHAR NOT NULL, QUESTIONSTYPE INT, QUESTIONSKIND INT, QUESTIONSTATE INT);
INSERT INTO QUESTION VALUES
 ('101', '发出开车信号前，信号工应确认什么？', '罐笼门已关好、人员已站稳', '司机已到岗即可', '无需确认', '听从乘罐人员指挥', '', '', 'A', '信号把钩工', 0, 0, 0),
 ('102', '井口信号不清时，绞车司机应当怎样做？', '按经验开车', '不得开车，问清后再开', '慢速开车', '鸣笛后开车', '', '', 'B', '信号把钩工', 0, 0, 0),
 ('103', '把钩工挂钩前应检查哪些部位？', '连接装置', '车辆颜色', '插销', '车内煤量', '', '', 'AC', '信号把钩工', 1, 0, 0),
 ('104', '信号工可以离岗让他人代发信号。', 'A', 'B', '', '', '', '', 'B', '信号把钩工', 2, 0, 0),
 ('105', '升降人员时应使用规定的人员信号。', 'A', 'B', '', '', '', '', 'A', '信号把钩工', 2, 0, 0),
 ('106', '罐笼升降人员时，最大速度由什么决定？', '司机习惯', '《煤矿安全规程》规定', '乘罐人数', '天气', '', '', 'B', '信号把钩工', 0, 1, 0),
 ('107', '下列属于把钩工岗位职责的有哪些？', '检查矿车连接', '摘挂钩', '驾驶绞车', '清理轨道杂物', '发出信号', '检修电机', 'ABE', '信号把钩工', 1, 1, 0),
 ('108', '斜巷运输时，行车不行人。', 'A', 'B', '', '', '', '', 'A', '信号把钩工', 2, 1, 0),
 ('109', '发现信号装置失灵时应当：', '继续使用', '立即停止使用并报告', '自行拆修', '改用口头喊话', '', '', 'B', '信号把钩工', 0, 2, 0),
 ('110', '交接班时可以不检查信号装置。', 'A', 'B', '', '', '', '', 'B', '信号把钩工', 2, 2, 0),
 ('201', '煤矿安全生产第一责任人是：', '主要负责人', '班组长', '安全员', '技术员', '', '', 'A', '煤炭生产经营单位', 0, 0, 0),
 ('202', '煤矿必须建立的制度有哪些？', '安全生产责任制', '安全检查制度', '娱乐制度', '事故报告制度', '', '', 'ABD', '煤炭生产经营单位', 1, 0, 0),
 ('203', '煤矿可以在未取得安全生产许可证时生产。', 'A', 'B', '', '', '', '', 'B', '煤炭生产经营单位', 2, 0, 0),
 ('301', '安全检查工发现重大隐患时应当：', '记录后下班再报', '立即责令停止作业并报告', '不予理会', '自行处理后不报', '', '', 'B', '安全检查工', 0, 0, 0),
 ('302', '安全检查工有权制止违章作业。', 'A', 'B', '', '', '', '', 'A', '安全检查工', 2, 0, 0);

-- Exam rules: "n0,n1,n2" questions (and points each) of types 0, 1, 2 for kinds 1-3.
CREATE TABLE EXAMCONFIG (EXAMCONFIGID VARCHAR PRIMARY KEY, EXAMCONFIGNAME VARCHAR, EXAMCONFIGTIME INT, EXAMCONFIGPASSMARK INT,
 EXAM_KIND_1_NUM VARCHAR, EXAM_KIND_1_VALUE VARCHAR, EXAM_KIND_2_NUM VARCHAR, EXAM_KIND_2_VALUE VARCHAR,
 EXAM_KIND_3_NUM VARCHAR, EXAM_KIND_3_VALUE VARCHAR, WORKNAME VARCHAR NOT NULL, CENTERNAME VARCHAR NOT NULL);
INSERT INTO EXAMCONFIG VALUES
 ('1', '信号把钩工考试', 60, 60, '2,1,2', '10,15,5', '1,1,1', '8,12,4', '1,0,1', '6,0,3', '信号把钩工', '煤矿提升机操作作业'),
 ('2', '煤矿主要负责人考试', 30, 60, '1,1,1', '20,30,10', '0,0,0', '0,0,0', '0,0,0', '0,0,0', '煤矿主要负责人', '负责人'),
 ('3', '煤矿安全生产管理人员考试', 30, 60, '1,1,1', '20,30,10', '0,0,0', '0,0,0', '0,0,0', '0,0,0', '煤矿安全生产管理人员', '管理人员');

-- Online exam: trainees, the papers arranged for them, and the scores of exams taken.
CREATE TABLE TRAINEE (IDENTITY VARCHAR PRIMARY KEY, PERSONNAME VARCHAR, CLASSNAME VARCHAR);
INSERT INTO TRAINEE VALUES
 ('140101199001011234', '张三', '提升机一班'),
 ('14010119900101567x', '李四', '提升机一班'),
 ('140101198805052222', '王五', '提升机一班');
CREATE TABLE EXAM (IDENTITY VARCHAR, WORKNAME VARCHAR, CENTERNAME VARCHAR, QUESTIONSID VARCHAR, USERANSWER VARCHAR, CLASSSTATE INT);
INSERT INTO EXAM VALUES
 ('140101199001011234', '信号把钩工', '煤矿提升机操作作业', '101', '', 1),
 ('140101199001011234', '信号把钩工', '煤矿提升机操作作业', '103', '', 1),
 ('140101199001011234', '信号把钩工', '煤矿提升机操作作业', '104', '', 1),
 ('140101198805052222', '信号把钩工', '煤矿提升机操作作业', '101', 'A', 1);
CREATE TABLE EXAMSCORE (IDENTITY VARCHAR, WORKNAME VARCHAR, CENTERNAME VARCHAR, SCORE INT);
INSERT INTO EXAMSCORE VALUES ('140101198805052222', '信号把钩工', '煤矿提升机操作作业', 10);

CREATE TABLE USERINFO (USERMOBILE VARCHAR PRIMARY KEY, NICKNAME VARCHAR UNIQUE NOT NULL, USERPASSWD VARCHAR NOT NULL);
INSERT INTO USERINFO VALUES ('13800000001', '老王', '123456');

-- Ad service: ads (kind 0: splash, home carousel, mock-exam ad), app images, download counts.
CREATE TABLE AD (ADTITLE VARCHAR, ADADRESS VARCHAR, ADIMGINFO VARCHAR, ADKIND VARCHAR, CITYNAME VARCHAR, PROVINCENAME VARCHAR, ADTYPE VARCHAR);
INSERT INTO AD VALUES
 ('安全培训报名', 'http://example.com/ad/1', 'ad1.png', '0', '太原市', '山西省', '煤矿安全考试'),
 ('矿用设备展', 'http://example.com/ad/2', 'ad2.png', '0', '太原市', '山西省', '煤矿安全考试'),
 ('安全月活动', 'http://example.com/ad/3', 'ad3.png', '0', '太原市', '山西省', '煤矿安全考试'),
 ('特种作业复审', 'http://example.com/ad/4', 'ad4.png', '0', '太原市', '山西省', '煤矿安全考试'),
 ('劳保用品', 'http://example.com/ad/5', 'ad5.png', '0', '太原市', '山西省', '煤矿安全考试'),
 ('大同培训班', 'http://example.com/ad/6', 'ad6.png', '0', '大同市', '山西省', '煤矿安全考试');
CREATE TABLE APPIMG (APPNAME VARCHAR, IMGTYPE VARCHAR, WELCOMIMG VARCHAR, FIRSTIMG VARCHAR, SECONDIMG VARCHAR, THIRDIMG VARCHAR, FOURTHIMG VARCHAR);
INSERT INTO APPIMG VALUES ('煤矿安全考试', '煤矿安全考试', 'welcome.png', 'guide1.png', 'guide2.png', 'guide3.png', 'guide4.png');
CREATE TABLE DOWNLOADSTAT (PROVINCENAME VARCHAR, CITYNAME VARCHAR, APPTYPE VARCHAR, DOWNTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
