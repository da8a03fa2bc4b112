-- uframe base module 1.0.0: the whole schema

-- core-module: base_module, base_module_version, base_param, base_dic, base_dic_item, base_menu
-- 系统模块
create table if not exists base_module (
    id bigint not null primary key,
    code varchar(100) not null,
    name varchar(255),
    description varchar(1000),
    deleted int not null default 0
);

-- 模块版本
create table if not exists base_module_version (
    id bigint not null primary key,
    module_code varchar(100) not null,
    version varchar(50) not null,
    description varchar(1000),
    script_url varchar(1000),
    executed varchar(20),
    deleted int not null default 0
);

-- 系统参数
create table if not exists base_param (
    id bigint not null primary key,
    module_code varchar(100),
    name varchar(255),
    code varchar(100) not null,
    param_type varchar(20),
    value varchar(2000),
    default_value varchar(2000),
    embed varchar(10),
    description varchar(1000),
    deleted int not null default 0
);

-- 数据字典
create table if not exists base_dic (
    id bigint not null primary key,
    code varchar(100) not null,
    name varchar(255),
    dic_type varchar(20),
    embed varchar(10),
    memo varchar(1000),
    deleted int not null default 0
);

-- 数据字典项
create table if not exists base_dic_item (
    id bigint not null primary key,
    dic_code varchar(100) not null,
    value varchar(255) not null,
    pvalue varchar(255),
    text varchar(255),
    order_no int,
    embed varchar(10),
    deleted int not null default 0
);

-- 菜单
create table if not exists base_menu (
    id bigint not null primary key,
    pcode varchar(100),
    code varchar(100) not null,
    name varchar(255),
    url varchar(1000),
    icon varchar(100),
    menu_type varchar(20),
    open_type varchar(20),
    enabled varchar(10),
    embed varchar(10),
    order_no int,
    deleted int not null default 0
);

-- security-org: users, devops users, organisations, departments, roles and their links

create table if not exists base_user (
    user_id         bigint       not null primary key,
    org_id          bigint,
    dept_id         bigint,
    user_name       varchar(64)  not null,
    full_name       varchar(128),
    user_pwd        varchar(128),
    nick_name       varchar(128),
    sex             varchar(16),
    birthday        timestamp,
    account_no      varchar(64),
    email           varchar(128),
    phone_number    varchar(32),
    user_theme      varchar(64),
    avatar          varchar(255),
    enabled         varchar(8)   default 'Y',
    pwd_modify_time timestamp,
    last_login_time timestamp,
    user_status     varchar(16)  default 'NORMAL',
    deleted         int          not null default 0
);

create table if not exists base_devopser (
    user_id      bigint       not null primary key,
    as_user_id   bigint,
    user_name    varchar(64)  not null,
    nick_name    varchar(128),
    user_pwd     varchar(128),
    sex          varchar(16),
    birthday     timestamp,
    account_no   varchar(64),
    user_theme   varchar(64),
    avatar       varchar(255),
    email        varchar(128),
    phone_number varchar(32),
    enabled      varchar(8)   default 'Y',
    user_status  varchar(16)  default 'NORMAL',
    deleted      int          not null default 0
);

create table if not exists base_org (
    id        bigint       not null primary key,
    pcode     varchar(64),
    code      varchar(64),
    name      varchar(128),
    full_name varchar(255),
    enabled   varchar(8)   default 'Y',
    order_no  varchar(32),
    deleted   int          not null default 0
);

create table if not exists base_dept (
    id        bigint       not null primary key,
    pcode     varchar(64)  default '0',
    org_id    bigint,
    code      varchar(64),
    name      varchar(128),
    full_name varchar(255),
    enabled   varchar(8)   default 'Y',
    order_no  varchar(32),
    deleted   int          not null default 0
);

create table if not exists base_role (
    id        bigint       not null primary key,
    org_id    bigint,
    code      varchar(64),
    name      varchar(128),
    role_type varchar(32),
    remark    varchar(512),
    deleted   int          not null default 0
);

create table if not exists base_role_perm (
    id        bigint       not null primary key,
    role_id   bigint       not null,
    perm_id   bigint,
    perm_code varchar(128)
);

create table if not exists base_role_user (
    id      bigint       not null primary key,
    role_id bigint       not null,
    user_id bigint       not null
);

-- logs: base_logger, base_opt_log, base_login_log
create table if not exists base_logger (
    id bigint not null primary key,
    name varchar(255) not null,
    level varchar(20) not null,
    deleted int not null default 0
);

create table if not exists base_opt_log (
    log_id bigint not null primary key,
    title varchar(255),
    http_method varchar(20),
    java_method varchar(500),
    user_id bigint,
    user_name varchar(100),
    opt_url varchar(1000),
    opt_type varchar(50),
    opt_time timestamp,
    opt_ip varchar(64),
    opt_status varchar(20),
    opt_param text,
    opt_result text,
    opt_timecost bigint,
    deleted int not null default 0
);

create table if not exists base_login_log (
    id bigint not null primary key,
    session_id varchar(100),
    user_id bigint,
    user_name varchar(100),
    ip_address varchar(64),
    browser varchar(100),
    os varchar(100),
    login_time timestamp
);

-- 定时任务
create table if not exists base_job (
    id bigint not null primary key,
    job_name varchar(255),
    job_class varchar(500),
    job_cron varchar(255),
    job_param text,
    enabled varchar(32),
    job_status varchar(32),
    memo varchar(1000),
    deleted int not null default 0
);

-- 定时任务执行日志
create table if not exists base_job_log (
    id bigint not null primary key,
    job_id bigint,
    job_class varchar(500),
    job_param text,
    start_time timestamp,
    end_time timestamp,
    time_cost bigint,
    job_status varchar(32),
    job_info text,
    deleted int not null default 0
);
