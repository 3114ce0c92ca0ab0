package com.welnonix.android.hits;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int boxline=0x7f020000;
        public static final int button=0x7f020001;
        public static final int custom_close=0x7f020002;
        public static final int custom_menu=0x7f020003;
        public static final int custom_notice=0x7f020004;
        public static final int custom_reload=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int logo_org=0x7f020007;
        public static final int logout_org=0x7f020008;
        public static final int logout_push=0x7f020009;
        public static final int menu_org=0x7f02000a;
        public static final int menu_push=0x7f02000b;
        public static final int notice_org=0x7f02000c;
        public static final int notice_push=0x7f02000d;
        public static final int reload_org=0x7f02000e;
        public static final int reload_push=0x7f02000f;
        public static final int titlrbar=0x7f020010;
    }
    public static final class id {
        public static final int RecvComp=0x7f09002b;
        public static final int Recvdelvplace=0x7f09002e;
        public static final int alartMessage=0x7f09002d;
        public static final int backButton=0x7f09004a;
        public static final int chgDatButton=0x7f09001a;
        public static final int copyrightLabel=0x7f090028;
        public static final int delv1=0x7f09000c;
        public static final int delv2=0x7f09003d;
        public static final int delvAllow1=0x7f09003b;
        public static final int delvAllow2=0x7f09003f;
        public static final int delvBook1=0x7f090016;
        public static final int delvBook2=0x7f090043;
        public static final int delvBookLabel1=0x7f090015;
        public static final int delvBookLabel2=0x7f090042;
        public static final int delvBookLinear1=0x7f090014;
        public static final int delvBookLinear2=0x7f090041;
        public static final int delvCnclButton=0x7f09001b;
        public static final int delvCont1=0x7f090013;
        public static final int delvCont2=0x7f090049;
        public static final int delvContLabel1=0x7f090012;
        public static final int delvContLabel2=0x7f090048;
        public static final int delvContLinear1=0x7f090011;
        public static final int delvContLinear2=0x7f090047;
        public static final int delvLabel1=0x7f09000d;
        public static final int delvLabel2=0x7f09003e;
        public static final int delvWork1=0x7f090010;
        public static final int delvWork2=0x7f090046;
        public static final int delvWorkLabel1=0x7f09000f;
        public static final int delvWorkLabel2=0x7f090045;
        public static final int delvWorkLinear1=0x7f09000e;
        public static final int delvWorkLinear2=0x7f090044;
        public static final int delvdestination1=0x7f09003c;
        public static final int delvdestination2=0x7f090040;
        public static final int destination=0x7f090018;
        public static final int destinationmessage=0x7f090017;
        public static final int head=0x7f090002;
        public static final int headInput=0x7f090029;
        public static final int headLabel=0x7f090001;
        public static final int loginButton=0x7f090025;
        public static final int logo=0x7f090021;
        public static final int mainFrame=0x7f090022;
        public static final int menu_settings=0x7f09004b;
        public static final int normalMssage=0x7f09002c;
        public static final int passwordInput=0x7f090026;
        public static final int reAccptButton=0x7f090019;
        public static final int recv1=0x7f090004;
        public static final int recv2=0x7f090031;
        public static final int recvAllow1=0x7f09002f;
        public static final int recvAllow2=0x7f090033;
        public static final int recvCompNot=0x7f090003;
        public static final int recvCont1=0x7f09000b;
        public static final int recvCont2=0x7f09003a;
        public static final int recvContLabel1=0x7f09000a;
        public static final int recvContLabel2=0x7f090039;
        public static final int recvContLinear1=0x7f090009;
        public static final int recvContLinear2=0x7f090038;
        public static final int recvLabel1=0x7f090005;
        public static final int recvLabel2=0x7f090032;
        public static final int recvWork1=0x7f090008;
        public static final int recvWork2=0x7f090037;
        public static final int recvWorkLabel1=0x7f090007;
        public static final int recvWorkLabel2=0x7f090036;
        public static final int recvWorkLinear1=0x7f090006;
        public static final int recvWorkLinear2=0x7f090035;
        public static final int recvdestination1=0x7f090030;
        public static final int recvdestination2=0x7f090034;
        public static final int regDriverBtn=0x7f09002a;
        public static final int scrollView=0x7f090000;
        public static final int userInput=0x7f090024;
        public static final int userLabel=0x7f090027;
        public static final int webClose=0x7f090020;
        public static final int webControlFrame=0x7f09001c;
        public static final int webMenu=0x7f09001d;
        public static final int webNotice=0x7f09001f;
        public static final int webReload=0x7f09001e;
        public static final int webView=0x7f090023;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int activity_gatererr=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_notice=0x7f030002;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class raw {
        public static final int notification_sound=0x7f040000;
        public static final int se_onepoint23=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int back=0x7f050002;
        public static final int bookLabel=0x7f050003;
        public static final int chgDatBook=0x7f050004;
        public static final int chgDatCont=0x7f050005;
        public static final int common_google_play_services_unknown_issue=0x7f050000;
        public static final int contLabel=0x7f050006;
        public static final int copyright=0x7f050007;
        public static final int default_web_client_id=0x7f050008;
        public static final int delvCnclOnly=0x7f050009;
        public static final int delvCnclRecv=0x7f05000a;
        public static final int delvLabel1=0x7f05000b;
        public static final int delvLabel2=0x7f05000c;
        public static final int delvLabel3=0x7f05000d;
        public static final int destination=0x7f05000e;
        public static final int firebase_database_url=0x7f05000f;
        public static final int gcm_defaultSenderId=0x7f050010;
        public static final int google_api_key=0x7f050011;
        public static final int google_app_id=0x7f050012;
        public static final int google_crash_reporting_api_key=0x7f050013;
        public static final int google_storage_bucket=0x7f050014;
        public static final int head=0x7f050015;
        public static final int headLabel=0x7f050016;
        public static final int login=0x7f050017;
        public static final int logo=0x7f050018;
        public static final int logout=0x7f050019;
        public static final int menu=0x7f05001a;
        public static final int menu_settings=0x7f05001b;
        public static final int normalMssage=0x7f05001c;
        public static final int notice=0x7f05001d;
        public static final int password=0x7f05001e;
        public static final int reAccptBook=0x7f05001f;
        public static final int reAccptCont=0x7f050020;
        public static final int recvAllow=0x7f050021;
        public static final int recvComp=0x7f050022;
        public static final int recvCompNot=0x7f050023;
        public static final int recvLabel1=0x7f050024;
        public static final int recvLabel2=0x7f050025;
        public static final int recvLabel3=0x7f050026;
        public static final int recvdelvplace=0x7f050027;
        public static final int register_driver=0x7f050028;
        public static final int reload=0x7f050029;
        public static final int selectTitle=0x7f05002a;
        public static final int selectWork=0x7f05002b;
        public static final int user=0x7f05002c;
        public static final int workLabel=0x7f05002d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060003;
        public static final int button=0x7f060001;
        public static final int webButton=0x7f060002;
    }
}
