-- The platform database: every table and column that the project's SQL and its entities use.
-- Booleans are char(1) '0'/'1'; multi-language texts live in <table>_l(<pk>, flocaleid, ...).

-- orgs
CREATE TABLE t_org_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fisaccounting CHAR(1) DEFAULT '0',
    fisasset CHAR(1) DEFAULT '0', fisbankroll CHAR(1) DEFAULT '0', fissettlement CHAR(1) DEFAULT '0');
CREATE TABLE t_org_org_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_org_viewschema (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fisdefault CHAR(1) DEFAULT '0');
CREATE TABLE t_org_viewschema_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_org_structure (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fparentid BIGINT DEFAULT 0, fviewid BIGINT DEFAULT 0,
    fisleaf CHAR(1) DEFAULT '0', fisctrlunit CHAR(1) DEFAULT '0', flevel INT DEFAULT 0, flongnumber VARCHAR(500));
CREATE TABLE t_org_structure_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200), ffullname VARCHAR(500));

-- users
CREATE TABLE t_sec_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_sec_user_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));

-- apps and clouds
CREATE TABLE t_meta_bizcloud (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_meta_bizcloud_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_meta_bizapp (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fsimplenumber VARCHAR(100),
    fbizcloudid VARCHAR(36), ftype VARCHAR(10), fparentid VARCHAR(36), fmasterid VARCHAR(36));
CREATE TABLE t_meta_bizapp_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));

-- base data of finance
CREATE TABLE t_bd_periodtype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_bd_periodtype_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_period (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fperiodtypeid BIGINT DEFAULT 0,
    fbegindate DATETIME, fenddate DATETIME);
CREATE TABLE t_bd_period_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_exratetable (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_bd_exratetable_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_accountingsys (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_bd_accountingsys_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_accountingsysentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
    ffromorgid BIGINT DEFAULT 0, ftoorgid BIGINT DEFAULT 0, forgtype VARCHAR(10));
CREATE TABLE t_bd_currency (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_bd_currency_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_asstacttype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fvaluetype VARCHAR(10),
    fvaluesourceid VARCHAR(36), fassistanttypeid BIGINT DEFAULT 0);
CREATE TABLE t_bd_asstacttype_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bas_assistantdatagroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_bas_assistantdatagroup_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bas_assistantdataentry (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fgroupid BIGINT DEFAULT 0);
CREATE TABLE t_bas_assistantdataentry_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bas_assistantdataentry_u (fdataid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0);
CREATE TABLE t_bd_accounttable (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), forgid BIGINT DEFAULT 0);
CREATE TABLE t_bd_accounttable_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));

-- accounts
CREATE TABLE t_bd_account (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fmasterid BIGINT DEFAULT 0,
    faccounttableid BIGINT DEFAULT 0, fcreateorgid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0,
    fparentid BIGINT DEFAULT 0, flongnumber VARCHAR(500), flevel INT DEFAULT 0, fisleaf CHAR(1) DEFAULT '0',
    fstartdate DATETIME, fenddate DATETIME, fisassist CHAR(1) DEFAULT '0', fctrlstrategy VARCHAR(10),
    fstatus VARCHAR(10), fenable VARCHAR(10), facctcurrency VARCHAR(30),
    fcurrencyhelp VARCHAR(500), fcheckitemhelp VARCHAR(500),
    faccheck CHAR(1) DEFAULT '0', fismanual CHAR(1) DEFAULT '0', fisallowca CHAR(1) DEFAULT '0',
    facnotice CHAR(1) DEFAULT '0', fischangecurrency CHAR(1) DEFAULT '0', fisjournal CHAR(1) DEFAULT '0',
    faccrualdirection VARCHAR(30), fisqty CHAR(1) DEFAULT '0', fdc VARCHAR(10), fiscash CHAR(1) DEFAULT '0',
    fisbank CHAR(1) DEFAULT '0');
CREATE TABLE t_bd_account_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200), ffullname VARCHAR(500));
CREATE TABLE t_bd_accountasstactitem (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
    fasstactitemid BIGINT DEFAULT 0, fisrequire CHAR(1) DEFAULT '0', fisdetail CHAR(1) DEFAULT '0',
    fenaccheck CHAR(1) DEFAULT '0');
CREATE TABLE t_bd_accountcurrency (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
    fcurrencyid BIGINT DEFAULT 0);

-- account use ranges and use registrations (assign), the operation log of account operations
CREATE TABLE t_bd_account_u (fdataid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0);
CREATE TABLE t_bd_accountusereg (fdataid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0, fcreateorgid BIGINT DEFAULT 0,
    fadminorgid BIGINT DEFAULT 0, fassignorgid BIGINT DEFAULT 0, fisassign CHAR(1) DEFAULT '0', fctrlstrategy VARCHAR(10));
CREATE TABLE t_bd_account_oplog (fid BIGINT PRIMARY KEY, frequestid VARCHAR(100), foporgid BIGINT DEFAULT 0,
    faccounttableid BIGINT DEFAULT 0, foptype VARCHAR(30), fopuserid BIGINT DEFAULT 0, foptime DATETIME,
    fopresult CHAR(1) DEFAULT '1', fmessage VARCHAR(65535), foporgs VARCHAR(4000), fnewaccount VARCHAR(65535), foldaccount VARCHAR(65535));
CREATE TABLE t_bd_account_oplogacc (fpkid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fbasedataid BIGINT DEFAULT 0);
CREATE TABLE t_bd_account_oplogentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
    faccountid VARCHAR(100), fnumber VARCHAR(100), forgid BIGINT DEFAULT 0, foptype VARCHAR(30),
    fsuccess CHAR(1) DEFAULT '0', flog VARCHAR(65535));

-- account table references (base data with use ranges) and the orgs that enabled them
CREATE TABLE t_bd_accounttableref (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fmasterid BIGINT DEFAULT 0,
    fcreateorgid BIGINT DEFAULT 0, foldacttableid BIGINT DEFAULT 0, fnewacttableid BIGINT DEFAULT 0,
    fisentrychange CHAR(1) DEFAULT '0');
CREATE TABLE t_bd_accounttableref_u (fdataid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0);
CREATE TABLE t_bd_accounttablerefusereg (fdataid BIGINT DEFAULT 0, fuseorgid BIGINT DEFAULT 0,
    fcreateorgid BIGINT DEFAULT 0, fadminorgid BIGINT DEFAULT 0, fassignorgid BIGINT DEFAULT 0,
    fisassign CHAR(1) DEFAULT '0', fctrlstrategy VARCHAR(10));
CREATE TABLE t_bd_accttabref_record (fid BIGINT PRIMARY KEY, faccountrefid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
    fenabledate DATETIME);

-- account books
CREATE TABLE t_bd_accountbookstype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), faccounttype VARCHAR(10));
CREATE TABLE t_bd_accountbookstype_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_accountbooks (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), forgid BIGINT DEFAULT 0,
    fbookstypeid BIGINT DEFAULT 0, fperiodtypeid BIGINT DEFAULT 0, fcurperiodid BIGINT DEFAULT 0,
    fstartperiodid BIGINT DEFAULT 0, fcashinitperiodid BIGINT DEFAULT 0, fisbizunit CHAR(1) DEFAULT '0',
    flocalset CHAR(1) DEFAULT '0', flocalsetdate DATETIME);

-- platform services: permissions, base-data control views, schedule tasks, task centre, operation logs
CREATE TABLE t_perm_userperm (fid BIGINT PRIMARY KEY, fuserid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
    fappid VARCHAR(36), fentitynumber VARCHAR(100), fpermitemid VARCHAR(36));
CREATE TABLE t_bd_ctrlview (fentitynumber VARCHAR(100) PRIMARY KEY, fctrlviewid BIGINT DEFAULT 0);
CREATE TABLE t_sch_task (fid VARCHAR(36) PRIMARY KEY, fjobname VARCHAR(200), ftaskclassname VARCHAR(300),
    fappid VARCHAR(36), fuserid BIGINT DEFAULT 0, fstatus VARCHAR(20), fprogress INT DEFAULT 0,
    fprogressdesc VARCHAR(500), fdata CLOB, ffailure CHAR(1) DEFAULT '0', ffailurereason CLOB,
    fstarttime DATETIME, fendtime DATETIME);
CREATE TABLE t_sch_taskcenter (ftaskid VARCHAR(36) PRIMARY KEY, fcaption VARCHAR(200), fuserid BIGINT DEFAULT 0,
    fstatus VARCHAR(20), fprogresspageid VARCHAR(100));
CREATE TABLE t_log_applog (fid BIGINT PRIMARY KEY, fbizappid VARCHAR(36), fbizobjid VARCHAR(100),
    fopname VARCHAR(200), fopdesc CLOB, foptime DATETIME, forgid BIGINT DEFAULT 0, fuserid BIGINT DEFAULT 0,
    fclientip VARCHAR(50), fclienttype VARCHAR(50));

-- account health check, repair logs, control checker, org changes
CREATE TABLE t_bd_accountcheckresult (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0,
    faccounttableid BIGINT DEFAULT 0, fcategory VARCHAR(30), fdescription VARCHAR(500), fcreatetime DATETIME);
CREATE TABLE t_bd_accounthealthlog (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, faccounttableid BIGINT DEFAULT 0,
    fcreatetime DATETIME, fcreatorid BIGINT DEFAULT 0, frequestid VARCHAR(100), foptype VARCHAR(10), fexeresult VARCHAR(200));
CREATE TABLE t_bd_accounthealthlogentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, fseq INT DEFAULT 0,
    facctnumber VARCHAR(100), fcategories VARCHAR(500), fdescription VARCHAR(500), fexestate VARCHAR(10),
    frepairaccid BIGINT DEFAULT 0, fversiondate DATETIME);
CREATE TABLE t_bd_accountcheckrs (forgid BIGINT DEFAULT 0, forgname VARCHAR(200), faccountnumber VARCHAR(100),
    fresult VARCHAR(100), fdesc VARCHAR(500), ftype VARCHAR(50));
CREATE TABLE t_bd_orgchangeinfo (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, foldparentid BIGINT DEFAULT 0,
    fnewparentid BIGINT DEFAULT 0, fcreatetime DATETIME, ftype VARCHAR(10));

-- forms of the apps, and the debug-trace switch
CREATE TABLE t_meta_formdesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fbizappid VARCHAR(36));
CREATE TABLE t_meta_formdesign_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_debugtrace (fid BIGINT PRIMARY KEY, fappid VARCHAR(36), fformid VARCHAR(36), fexpireddate DATETIME);

-- general ledger business (vouchers, opening balances)
CREATE TABLE t_gl_voucher (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fperiodid BIGINT DEFAULT 0, fbookeddate DATETIME);
CREATE TABLE t_gl_voucherentry (fentryid BIGINT PRIMARY KEY, fid BIGINT DEFAULT 0, forgid BIGINT DEFAULT 0,
    fperiodid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0, fmaincfitemid BIGINT DEFAULT 0, fsuppcfitemid BIGINT DEFAULT 0);
CREATE TABLE t_gl_initbalance (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0,
    fperiodid BIGINT DEFAULT 0);
CREATE TABLE t_gl_reci_init_state (forgid BIGINT DEFAULT 0, faccountid BIGINT DEFAULT 0);

-- bill parameters
CREATE TABLE t_fa_billparam_type (fid BIGINT PRIMARY KEY, fnumber VARCHAR(200), fbizcloudid VARCHAR(36),
    fbizappid VARCHAR(36), fvaluetype VARCHAR(20), fparamrange VARCHAR(2000), fdefaultval VARCHAR(200));
CREATE TABLE t_fa_billparam_type_l (fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_fa_billparam (fid BIGINT PRIMARY KEY, fbizcloudid VARCHAR(36), fbizappid VARCHAR(36),
    fparamtypeid BIGINT DEFAULT 0, fvalue VARCHAR(2000), fcanmodify CHAR(1) DEFAULT '1', fcreatedate DATETIME);

-- schedules and their configurations
CREATE TABLE t_sch_taskdefine (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fappid VARCHAR(100));
CREATE TABLE t_sch_job (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), ftaskclassid VARCHAR(36));
CREATE TABLE t_sch_job_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_sch_schedule (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100), fjobid VARCHAR(36));
CREATE TABLE t_sch_schedule_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_meta_entitydesign (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(100));
CREATE TABLE t_meta_entitydesign_l (fid VARCHAR(36), flocaleid VARCHAR(10), fname VARCHAR(200));
CREATE TABLE t_bd_sch_config (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(200), fselbillid VARCHAR(36),
    fselbillfilter VARCHAR(4000), fselbillfilter_tag VARCHAR(4000), fschscheduleid VARCHAR(36), fstatus VARCHAR(10),
    fenable VARCHAR(10), fcanclose CHAR(1) DEFAULT '0', fmasterid BIGINT DEFAULT 0, fmodifierid BIGINT DEFAULT 0,
    fmodifytime DATETIME, fcreatorid BIGINT DEFAULT 0, fcreatetime DATETIME);
CREATE TABLE t_bd_sch_config_l (fpkid VARCHAR(36) DEFAULT RANDOM_UUID(), fid BIGINT, flocaleid VARCHAR(10), fname VARCHAR(200));

-- period-close configuration
CREATE TABLE t_bd_closeperiodconf (fid BIGINT PRIMARY KEY, fbizapp VARCHAR(100), fbiztypeid VARCHAR(36));

-- system states of business orgs, general-ledger close days, cash-flow init data
CREATE TABLE t_bd_systemstatus (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, forgtype VARCHAR(10),
    fstartperiodid BIGINT DEFAULT 0, fcurperiodid BIGINT DEFAULT 0);
CREATE TABLE t_gl_closebooktimedata (fid BIGINT PRIMARY KEY, fcompanyid BIGINT DEFAULT 0, fcloseday INT DEFAULT 0);
CREATE TABLE t_gl_initcashflow (fid BIGINT PRIMARY KEY, forgid BIGINT DEFAULT 0, fbooktypeid BIGINT DEFAULT 0);
