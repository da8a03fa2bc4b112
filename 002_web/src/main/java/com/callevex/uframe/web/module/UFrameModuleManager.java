/*
 * Builds the application's module registry at startup and keeps the database and in-memory
 * settings in line with it. Modules come from Spring beans carrying @UFrameModule and from every
 * uframe-module.json on the classpath. Enums marked @Dic are scanned as dictionaries. init checks
 * codes for uniqueness and runs each module's pending SQL version scripts for the configured
 * database type. It then writes module, version, parameter, dictionary and menu rows, loads
 * parameter values into maps that callers and Beetl templates read, and applies logger levels
 * stored in the database. init must run once, before the getters are used, because every list and
 * map is filled by it.
 */
package com.callevex.uframe.web.module;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Filter;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;
import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.interfaces.IDic;
import com.callevex.uframe.web.base.entity.BaseLogger;
import com.callevex.uframe.web.base.mapper.BaseLoggerMapper;
import com.callevex.uframe.web.config.UFrameProperties;
import com.callevex.uframe.web.module.anno.UFrameModule;
import com.callevex.uframe.web.module.entity.BaseDic;
import com.callevex.uframe.web.module.entity.BaseDicItem;
import com.callevex.uframe.web.module.entity.BaseMenu;
import com.callevex.uframe.web.module.entity.BaseModule;
import com.callevex.uframe.web.module.entity.BaseModuleVersion;
import com.callevex.uframe.web.module.entity.BaseParam;
import com.callevex.uframe.web.module.enums.DicType;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.enums.Enabled;
import com.callevex.uframe.web.module.enums.FunctionType;
import com.callevex.uframe.web.module.enums.MenuOpenType;
import com.callevex.uframe.web.module.enums.ScriptExecuted;
import com.callevex.uframe.web.module.event.BeforeInitModuleEvent;
import com.callevex.uframe.web.module.event.ModuleLoadedEvent;
import com.callevex.uframe.web.module.exception.UFrameModuleException;
import com.callevex.uframe.web.module.interfaces.IUFrameModule;
import com.callevex.uframe.web.module.model.Module;
import com.callevex.uframe.web.module.model.ModuleDic;
import com.callevex.uframe.web.module.model.ModuleMenu;
import com.callevex.uframe.web.module.model.ModuleParam;
import com.callevex.uframe.web.module.model.ModuleVersion;
import com.callevex.uframe.web.module.model.Option;
import com.callevex.uframe.web.module.model.ParamType;
import com.callevex.uframe.web.module.service.BaseDicItemService;
import com.callevex.uframe.web.module.service.BaseDicService;
import com.callevex.uframe.web.module.service.BaseMenuService;
import com.callevex.uframe.web.module.service.BaseModuleService;
import com.callevex.uframe.web.module.service.BaseModuleVersionService;
import com.callevex.uframe.web.module.service.BaseParamService;
import com.callevex.uframe.web.module.util.FrameUtil;
import com.callevex.uframe.web.module.util.SqlScirptRunner;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.beetl.ext.spring.BeetlGroupUtilConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Holds the merged module list and the parameter maps built from the database. The getters hand
 * out these live collections rather than copies, and refreshParams clears and refills the same map
 * objects, so a held reference sees later refreshes.
 */
public class UFrameModuleManager {
    private final static Logger log = LoggerFactory.getLogger(UFrameModuleManager.class);

    /**
     * The classpath*: prefix matches the file in every jar and directory, so each module can ship
     * its own copy and each one becomes a separate module.
     */
    private final static String MODULE_RESOURCE = "classpath*:uframe-module.json";

    /**
     * Read once in the constructor to tell which database dialect's version scripts to look for.
     */
    private final static String JDBC_URL_EL = "spring.datasource.url";

    /**
     * The first placeholder is the version and the second is the lowercase database name. For
     * example, version 1.0.2 with a db name of mysql gives version/1.0.2.mysql.sql, resolved
     * relative to the module's base URL.
     */
    private final static String MODULE_VERSION_PATH_FMT = "version/{}.{}.sql";

    /**
     * Key under which paramsMap is placed in Beetl's shared variables, so templates reach
     * parameters as BaseParams.
     */
    private final static String BEETL_PARAMS_NAME = "BaseParams";

    private ConfigurableApplicationContext configurableApplicationContext;

    private final PathMatchingResourcePatternResolver pathResolver = new PathMatchingResourcePatternResolver();

    private UFrameProperties uFrameProperties;

    private BaseLoggerMapper loggerMapper;

    private BaseModuleService moduleService;

    private BaseParamService paramService;

    private BaseDicService dicService;

    private BaseDicItemService dicItemService;

    private BaseModuleVersionService versionService;

    private BaseMenuService menuService;

    /**
     * Derived from the JDBC URL in the constructor and used only to pick the script file suffix in
     * getVersionScriptUrl.
     */
    private DbType dbType;

    private DataSource dataSource;

    /**
     * Becomes true only as init's last step. Until then refreshBeetlSharedVars does nothing, so
     * the refreshParams call made inside init does not publish to Beetl, and only later calls do.
     */
    private boolean inited = false;

    /**
     * After loadModules this list is replaced by a copy sorted by each module's order, and that
     * order drives version scripts and every sync step.
     */
    private List<Module> modules = new ArrayList<>();

    private List<ModuleDic> dicList = new ArrayList<>();

    /**
     * Filled by syncParams with every parameter declared by any module. getParamOptions and
     * getParamText search this list, so both return null for every code before init.
     */
    private List<ModuleParam> moduleParamList = new ArrayList<>();

    /**
     * Parameter code to value converted by type (number, boolean or file link). This is what
     * getParam returns and what Beetl sees.
     */
    private Map<String, Object> paramsMap = new HashMap<>();

    /**
     * Parameter code to the raw stored string, returned by getParam with original set to true.
     */
    private Map<String, Object> originalParamsMap = new HashMap<>();

    /**
     * Snapshot of the parameter rows from the last refreshParams, used only for default-value
     * lookups.
     */
    private List<BaseParam> dbParamsList = new ArrayList<>();

    /**
     * URLs gathered from all modules' whitelists in module order. Duplicates are kept.
     */
    private List<String> whiteList = new ArrayList<>();

    /**
     * All services and the logger mapper are fetched from the context here, so these beans must
     * already be creatable when the manager is constructed.
     */
    public UFrameModuleManager(ConfigurableApplicationContext configurableApplicationContext,
                               UFrameProperties uFrameProperties,
                               DataSource dataSource) {
        this.uFrameProperties = uFrameProperties;
        this.dataSource = dataSource;
        dbType = JdbcUtils.getDbType(configurableApplicationContext.getEnvironment().getProperty(JDBC_URL_EL));
        this.configurableApplicationContext = configurableApplicationContext;
        this.moduleService = configurableApplicationContext.getBean(BaseModuleService.class);
        this.versionService = configurableApplicationContext.getBean(BaseModuleVersionService.class);
        this.paramService = configurableApplicationContext.getBean(BaseParamService.class);
        this.dicService = configurableApplicationContext.getBean(BaseDicService.class);
        this.dicItemService = configurableApplicationContext.getBean(BaseDicItemService.class);
        this.menuService = configurableApplicationContext.getBean(BaseMenuService.class);
        this.loggerMapper = configurableApplicationContext.getBean(BaseLoggerMapper.class);
    }

    /**
     * The order matters. Modules must be loaded before the whitelist, the uniqueness check and the
     * version sync can read them. The version sync tolerates missing tables and runs the SQL
     * scripts, so it comes before the detail sync and the parameter refresh, which read and write
     * those tables. Any UFrameModuleException thrown along the way aborts init and leaves inited
     * false.
     */
    public void init() {
        log.info("Init ModuleManager");
        // 发布模块加载之前的事件
        log.info("publish Event:{} ", BeforeInitModuleEvent.class.getSimpleName());
        // Listeners receive the manager while the module list is still empty.
        configurableApplicationContext.publishEvent(new BeforeInitModuleEvent(this));
        // 加载模块
        loadModules();
        // 加载字典
        loadDics();
        // 加载白名单
        loadWhiteList();
        // 检查Param和Menu的唯一性
        checkUnique();
        // 同步模块和版本数据
        syncModuleVersions();
        // 读取到内存、检查差异、同步到数据库
        syncModuleDetails();
        // 设置参数Map
        refreshParams();
        // 设置日志
        loadLoggerSetting();
        inited = true;
        log.info("ModuleManager inited.");
    }

    /**
     * Appends each module's whitelist entries in module order without removing duplicates. Calling
     * it again would add them a second time.
     */
    private void loadWhiteList() {
        this.modules.forEach(module -> {
            if (CollUtil.isNotEmpty(module.getWhitelist())) {
                module.getWhitelist().forEach(url -> {
                    whiteList.add(url);
                });
            }
        });
    }

    /**
     * Reloads every parameter row and rebuilds both maps. The raw value goes to originalParamsMap
     * and a type-converted value goes to paramsMap under the same code, then Beetl's shared copy
     * is refreshed.
     */
    public void refreshParams() {
        log.info("Refresh params from database.");
        paramsMap.clear();
        originalParamsMap.clear();
        dbParamsList = paramService.list();
        CollUtil.forEach(dbParamsList, (p, index) -> {
            originalParamsMap.put(p.getCode(), p.getValue());
            Object value = null;
            // The switch needs a non-null parameter type. A row with a null type throws
            // NullPointerException here.
            switch (p.getParamType()) {
                case NUMBER:
                    value = Convert.toNumber(p.getValue());
                    break;
                case BOOLEAN:
                    value = Convert.toBool(p.getValue());
                    break;
                // For FILE and IMAGE, a value equal to the default is kept as is. A different
                // value that looks like a UUID becomes a download path, for example an id abc…
                // becomes api/base/file/download?id=abc…, and any other value is kept.
                case FILE:
                case IMAGE:
                    if (StrUtil.equals(p.getValue(), p.getDefaultValue())) {
                        value = p.getValue();
                    } else {
                        value = p.getValue();
                        if (FrameUtil.isUUID(value.toString())) {
                            value = "api/base/file/download?id=" + p.getValue();
                        }
                    }
                    break;
                default:
                    value = p.getValue();
            }
            paramsMap.put(p.getCode(), value);
        });
        // Runs after both maps are rebuilt, so templates never receive a half-filled map.
        refreshBeetlSharedVars();
    }

    public Object getParam(String paramCode) {
        return getParam(paramCode, false);
    }

    /**
     * Returns null for an unknown code in either mode.
     */
    public Object getParam(String paramCode, boolean original) {
        if (original) {
            return originalParamsMap.get(paramCode);
        } else {
            return paramsMap.get(paramCode);
        }
    }

    /**
     * Checks only that the key exists, so a parameter whose converted value is null still counts
     * as present.
     */
    public boolean hasParam(String paramCode) {
        return paramsMap.containsKey(paramCode);
    }

    /**
     * The enum constant's name is used as the parameter code.
     */
    public Object getParam(Enum e) {
        return getParam(e.name(), false);
    }

    /**
     * Unknown codes make toString throw NullPointerException, so call hasParam first when the code
     * may be absent.
     */
    public String getParamStr(String paramCode) {
        return getParam(paramCode, false).toString();
    }

    public String getParamStr(Enum e) {
        return getParam(e.name(), false).toString();
    }

    /**
     * Searches the snapshot from the last refreshParams by code alone and takes the first match.
     * Returns an empty string when the code is unknown or when no refresh has run yet.
     */
    public String getParamsDefaultValue(String paramCode) {
        BaseParam one = CollUtil.findOne(dbParamsList, new Filter<BaseParam>() {
            @Override
            public boolean accept(BaseParam baseParam) {
                return StrUtil.equals(baseParam.getCode(), paramCode);
            }
        });
        if (one != null) return one.getDefaultValue();
        return "";
    }

    /**
     * Publishes only after init and only when isFontBackend is false. The bean is checked under
     * the name beetlConfig but fetched by the BeetlGroupUtilConfiguration type.
     */
    public void refreshBeetlSharedVars() {
        if (this.inited && !uFrameProperties.isFontBackend()) {
            if (configurableApplicationContext.containsBean("beetlConfig")) {
                BeetlGroupUtilConfiguration beetlGroupUtilConfiguration = configurableApplicationContext.getBean(BeetlGroupUtilConfiguration.class);
                beetlGroupUtilConfiguration.getGroupTemplate().getSharedVars().put(getBeetlParamsName(), paramsMap);
            }
        }
    }

    /**
     * Each step reads its own table and saves in one batch. Params, dictionaries and menus do not
     * depend on each other.
     */
    private void syncModuleDetails() {
        syncParams();
        syncDic();
        syncMenus();
    }

    /**
     * Matches each declared parameter to a row by module code plus parameter code. Every declared
     * parameter is written back on each start, whether or not it changed. Rows for parameters that
     * no module declares any more are left in place.
     */
    private void syncParams() {
        log.debug("Sync Params to database...");
        List<BaseParam> dbParamList = paramService.list();
        List<BaseParam> saveParamList = new ArrayList<>();
        modules.forEach(m -> {
            List<ModuleParam> params = m.getParams();
            if (CollUtil.isNotEmpty(params)) {
                params.forEach(p -> {
                    // Fills the list that getParamOptions and getParamText search.
                    moduleParamList.add(p);
                    BaseParam one = CollUtil.findOne(dbParamList, dbParam ->
                            m.getCode().equals(dbParam.getModuleCode()) && p.getCode().equals(dbParam.getCode()));
                    if (one == null) {
                        one = new BaseParam();
                        one.setModuleCode(m.getCode());
                        one.setName(p.getName());
                        one.setCode(p.getCode());
                        one.setEmbed(Embed.Y);
                        one.setParamType(p.getType());
                        one.setDefaultValue(p.getDefaultValue());
                        // A new row starts with its value set to the declared default.
                        one.setValue(p.getDefaultValue());
                        one.setDescription(p.getDescription());
                    } else if (!p.sameToDb(one)) {
                        one.setName(p.getName());
                        one.setParamType(p.getType());
                        one.setDefaultValue(p.getDefaultValue());
                        one.setDescription(p.getDescription());
                    }
                    saveParamList.add(one);
                });
            }
        });
        paramService.saveOrUpdateBatch(saveParamList);
        log.info("Sync Params finished.");
    }

    /**
     * Adds only dictionaries and items that are missing. An existing dictionary is matched by code
     * and never updated. An item is matched by dictionary code plus value. Existing items and
     * items for removed enum constants are left unchanged.
     */
    private void syncDic() {
        log.debug("Sync Dic to database.");
        List<BaseDic> dbDices = dicService.list();
        List<BaseDicItem> dbDicItems = dicItemService.list();
        List<BaseDic> saveDicList = new ArrayList<>();
        List<BaseDicItem> saveDicItemList = new ArrayList<>();
        dicList.forEach(d -> {
            BaseDic one = CollUtil.findOne(dbDices, dbDic -> dbDic.getCode().equals(d.getCode()));
            if (one == null) {
                one = new BaseDic();
                one.setCode(d.getCode());
                one.setName(d.getName());
                one.setEmbed(Embed.Y);
                one.setDicType(DicType.LIST);
                one.setMemo(d.getDescription());
                saveDicList.add(one);
            }
            // An item's order number is its position among the enum constants. For example, the
            // third constant gets orderNo 2.
            CollUtil.forEach(d.getOptions(), (o, index) -> {
                BaseDicItem oneitem = CollUtil.findOne(dbDicItems, dbItem ->
                        dbItem.getDicCode().equals(d.getCode()) && dbItem.getValue().equals(o.getValue()));
                if (oneitem == null) {
                    oneitem = new BaseDicItem();
                    oneitem.setPvalue("0");
                    oneitem.setEmbed(Embed.Y);
                    oneitem.setDicCode(d.getCode());
                    oneitem.setValue(o.getValue());
                    oneitem.setText(o.getText());
                    oneitem.setOrderNo(index);
                    saveDicItemList.add(oneitem);
                }
            });
        });
        dicService.saveOrUpdateBatch(saveDicList);
        dicItemService.saveOrUpdateBatch(saveDicItemList);
        log.info("Sync Dic finished.");
    }

    /**
     * Each module's top-level menus get the parent code "0", and children take their parent's code
     * through the recursion.
     */
    private void syncMenus() {
        log.debug("Sync Menus to database.");
        List<BaseMenu> dbMenuList = menuService.list();
        List<BaseMenu> saveMenuList = new ArrayList<>();
        modules.forEach(module -> {
            List<ModuleMenu> menus = module.getMenus();
            buildUpdateMenus(dbMenuList, saveMenuList, menus, "0");
        });
        menuService.saveOrUpdateBatch(saveMenuList);
        log.info("Sync Menus finished.");
    }

    /**
     * Walks the menu tree depth first. A new menu is inserted with its position among its siblings
     * as its order number. An existing menu is saved only when its URL changed or its type is
     * empty, so its name, parent and order in the database are kept.
     */
    private void buildUpdateMenus(
            List<BaseMenu> alldbMenus,
            List<BaseMenu> saveMenuList,
            List<ModuleMenu> moduleMenus, String pMenuCode) {
        CollUtil.forEach(moduleMenus, (menu, index) -> {
            // Menus are matched by code alone, across all modules. This is why checkMenuUnique
            // requires menu codes to be unique over the whole tree.
            BaseMenu one = CollUtil.findOne(alldbMenus, dbMenu -> dbMenu.getCode().equals(menu.getCode()));
            if (one == null) {
                one = new BaseMenu();
                one.setPcode(pMenuCode);
                one.setCode(menu.getCode());
                one.setName(menu.getName());
                one.setUrl(menu.getUrl());
                if (StrUtil.isBlank(menu.getType())) {
                    // Used when the module declares no type.
                    setMenuType(one);
                } else {
                    // The declared type must match a FunctionType constant name exactly, otherwise
                    // valueOf throws IllegalArgumentException and init stops.
                    one.setMenuType(FunctionType.valueOf(menu.getType()));
                }
                one.setEmbed(Embed.Y);
                one.setEnabled(Enabled.Y);
                one.setOpenType(MenuOpenType.TAB);
                one.setOrderNo(index);
                saveMenuList.add(one);
            } else {
                if (!StrUtil.equals(one.getUrl(), menu.getUrl())) {
                    one.setUrl(menu.getUrl());
                    if (null == one.getMenuType()) {
                        setMenuType(one);
                    }
                    saveMenuList.add(one);
                } else if (null == one.getMenuType()) {
                    setMenuType(one);
                    saveMenuList.add(one);
                }
            }
            // Recurses with this menu's code as the parent of its children.
            buildUpdateMenus(alldbMenus, saveMenuList, menu.getChildren(), menu.getCode());
        });
    }

    /**
     * Derives a type from the code. For example, BASE-USER gives SYS_MGR, OPT-LOG gives AUDIT and
     * ORDER gives BIZ.
     */
    private void setMenuType(BaseMenu one) {
        if (one.getCode().startsWith("BASE")) {
            one.setMenuType(FunctionType.SYS_MGR);
        } else if (one.getCode().equals("OPT-LOG")) {
            one.setMenuType(FunctionType.AUDIT);
        } else {
            one.setMenuType(FunctionType.BIZ);
        }
    }

    /**
     * Works out which version scripts to run, runs them all in one connection and then records the
     * modules and versions. A failure still saves the records, marked ERROR, and then throws,
     * which stops init.
     */
    private void syncModuleVersions() {
        log.debug("Sync Module&ModuleVersion to database.");
        List<BaseModule> moduleList = new ArrayList<>();
        List<BaseModuleVersion> dbversions = new ArrayList<>();
        try {
            // 表不存在会报错
            moduleList = moduleService.list();
            dbversions = versionService.list();
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            moduleList = new ArrayList<>();
            dbversions = new ArrayList<>();
            log.warn("Table of BaseModule don't exist,maybe it's the first time application start.");
        }

        // 1.模块不存在，新增模块，新增版本
        // 2.版本不存在，则新增版本
        // 3.模块版本存在，但是未执行成功，则改为TODO
        List<ModuleVersion> todoVersions = new ArrayList<>();

        List<BaseModule> saveModules = new ArrayList<>();
        List<BaseModuleVersion> saveVersions = new ArrayList<>();
        for (Module module : modules) {

            List<ModuleVersion> moduleVersions =
                    CollUtil.isEmpty(module.getVersions()) ? new ArrayList<>() :
                            CollUtil.sort(module.getVersions(), Comparator.comparing(ModuleVersion::getVersion));
            // Overwrites each version's script URL with the file found for this database type, or
            // null if there is none.
            matchVersionScriptUrl(module, moduleVersions);
            BaseModule existModule = CollUtil.findOne(moduleList, dbModule -> dbModule.getCode().equals(module.getCode()));
            if (existModule == null) {
                BaseModule dbmodule = new BaseModule()
                        .setCode(module.getCode())
                        .setName(module.getName())
                        .setDescription(module.getDescription());
                saveModules.add(dbmodule);
                // A module new to the database has all its versions queued.
                todoVersions.addAll(moduleVersions);
                moduleVersions.forEach(moduleVersion -> {
                    BaseModuleVersion version = new BaseModuleVersion()
                            .setModuleCode(module.getCode())
                            .setExecuted(ScriptExecuted.TODO)
                            .setVersion(moduleVersion.getVersion())
                            .setScriptUrl(moduleVersion.getScriptUrl() == null ? null : moduleVersion.getScriptUrl().toString())
                            .setDescription(moduleVersion.getDescription());
                    saveVersions.add(version);
                });
            } else {
                if (!module.sameToDb(existModule)) {
                    existModule.setDescription(module.getDescription()).setName(module.getName());
                    saveModules.add(existModule);
                }
                for (ModuleVersion v : moduleVersions) {
                    BaseModuleVersion existv = CollUtil.findOne(dbversions, dbVersion ->
                            dbVersion.getVersion().equals(v.getVersion()) & dbVersion.getModuleCode().equals(module.getCode()));
                    if (existv == null) {
                        saveVersions.add(new BaseModuleVersion()
                                .setModuleCode(module.getCode())
                                .setExecuted(ScriptExecuted.TODO)
                                .setVersion(v.getVersion())
                                .setScriptUrl(v.getScriptUrl() == null ? null : v.getScriptUrl().toString())
                                .setDescription(v.getDescription()));
                        todoVersions.add(v);
                    } else {
                        if (existv.getExecuted() != ScriptExecuted.Y) {
                            // !Y则改为TODO
                            existv.setExecuted(ScriptExecuted.TODO)
                                    .setModuleCode(module.getCode())
                                    .setScriptUrl(v.getScriptUrl() == null ? null : v.getScriptUrl().toString())
                                    .setDescription(v.getDescription());
                            saveVersions.add(existv);
                            todoVersions.add(v);
                        } else {
                            // An already executed version is never run again. Only a changed
                            // description is saved.
                            if (!v.sameToDb(existv)) {
                                existv.setDescription(v.getDescription());
                                saveVersions.add(existv);
                            }
                        }
                    }
                }
            }
        }
        log.debug("Analysed {} ModuleVersions to execute.", todoVersions.size());
        boolean scriptSuccess = executeVersionScript(todoVersions);
        if (scriptSuccess) {
            moduleService.saveOrUpdateBatch(saveModules);
            // Every saved version is marked Y on success, including versions that had no script
            // file for this database.
            saveVersions.forEach(v -> v.setExecuted(ScriptExecuted.Y));
            versionService.saveOrUpdateBatch(saveVersions);
            log.info("Sync Module&ModuleVersion Finish.");
        } else {
            moduleService.saveOrUpdateBatch(saveModules);
            saveVersions.forEach(v -> v.setExecuted(ScriptExecuted.ERROR));
            versionService.saveOrUpdateBatch(saveVersions);
            throw new UFrameModuleException("Script execute error,Please check you script.");
        }
    }


    /**
     * Versions without a script URL are skipped. With no scripts at all it returns true without
     * opening a connection. The scripts share one connection and run in list order. The first
     * failure rolls back, skips the rest and returns false. If all succeed, the connection is
     * committed once at the end.
     */
    private boolean executeVersionScript(List<ModuleVersion> versionList) {
        List<URL> scripts = new ArrayList<>();
        if (CollUtil.isNotEmpty(versionList)) {
            versionList.forEach(v -> {
                if (v.getScriptUrl() != null) scripts.add(v.getScriptUrl());
            });
        }
        log.debug("Matched {} sql scripts to execute.", scripts.size());
        if (CollUtil.isNotEmpty(scripts)) {
            try (Connection connection = dataSource.getConnection();) {
                SqlScirptRunner sr = new SqlScirptRunner(connection);
                sr.setStopOnError(true);
                for (URL url : scripts) {
                    try {
                        log.info("Execute script:{}", url.toString());
                        sr.executeScript(URLUtil.getReader(url, Charset.forName("UTF-8")), false);
                        log.info("Execute script success.");
                    } catch (Exception e) {
                        log.error("Script error:{}", url.toString());
                        log.error(e.getMessage(), e);
                        log.error("rollback.");
                        // The rollback covers work in this connection that is not yet committed.
                        // The caller then marks the whole batch ERROR.
                        connection.rollback();
                        return false;
                    }
                }
                log.info("commit connection.");
                sr.commitConnection();
            } catch (SQLException t) {
                log.error(t.getMessage(), t);
                return false;
            }
        }
        return true;
    }

    private void loadDics() {
        log.debug("Scanning ModuleDic from @{} implements IDic ...", Dic.class.getSimpleName());
        // Only enums under com.callevex that implement IDic are taken. Other annotated classes are
        // ignored without a message.
        ClassUtil.scanPackageByAnnotation("com.callevex", Dic.class).forEach(cls -> {
            if (IDic.class.isAssignableFrom(cls) && cls.isEnum()) {
                Dic ann = cls.getAnnotation(Dic.class);
                // The code falls back to the enum's simple name. For example, an enum Gender with
                // no code gets the code Gender, and its constant MALE becomes an option with value
                // MALE and the text from text().
                String code = StrUtil.isEmpty(ann.code()) ? cls.getSimpleName() : ann.code();
                if (existDic(code)) {
                    // A second enum with the same code stops init.
                    throw new UFrameModuleException("Repeated ModuleDic code '{}' from {}", code, cls.getName());
                }
                String name = StrUtil.isEmpty(ann.value()) ? cls.getSimpleName() : ann.value();
                // The description falls back to the fully qualified class name.
                String description = StrUtil.isEmpty(ann.description()) ? cls.getName() : ann.description();
                ModuleDic mdic = new ModuleDic().setCode(code).setName(name).setDescription(description);
                for (Object constant : cls.getEnumConstants()) {
                    IDic item = (IDic) constant;
                    Enum value = (Enum) constant;
                    mdic.addOption(item.text(), value.name());
                }
                dicList.add(mdic);
                log.debug("Loaded Dic[code='{}',name='{}'] from {}", mdic.getCode(), mdic.getName(), cls.getName());
            }
        });
        log.info("Scanned {} ModuleDic.", dicList.size());
    }

    /**
     * Annotated modules are gathered first and JSON modules after them. The first code seen a
     * second time, from either source, stops init. The list is then sorted by order before
     * listeners receive it.
     */
    private void loadModules() {
        log.info("Scanning Modules...");
        List<Module> list = new ArrayList<>();

        list.addAll(scanModuleFromAnno());

        list.addAll(scanModuleFromJson());

        list.forEach(module -> {
            if (existModule(module.getCode())) {
                throw new UFrameModuleException("Repeated Module[code='{}','name'='{}']", module.getCode(), module.getName());
            }
            log.info("Loaded Module[code='{}','name'='{}'].", module.getCode(), module.getName());
            this.modules.add(module);
        });
        // Sorting happens after the duplicate check, so existModule runs against the unsorted list
        // that is still being built.
        this.modules = CollUtil.sort(this.modules, Comparator.comparing(Module::getOrder));

        log.info("Scanned {} Modules.", this.modules.size());

        log.info("publish Event [{}].", ModuleLoadedEvent.class.getSimpleName());
        configurableApplicationContext.publishEvent(new ModuleLoadedEvent(this, this.modules));
    }

    /**
     * Only beans that both carry the annotation on their runtime class and implement IUFrameModule
     * become modules. Others are logged and skipped.
     */
    private List<Module> scanModuleFromAnno() {
        List<Module> list = new ArrayList<>();
        log.debug("Scanning Modules from @{}...", UFrameModule.class.getSimpleName());
        Map<String, Object> map = configurableApplicationContext.getBeansWithAnnotation(UFrameModule.class);
        for (Object bean : map.values()) {
            UFrameModule anno = bean.getClass().getAnnotation(UFrameModule.class);
            if (bean instanceof IUFrameModule && anno != null) {
                IUFrameModule iModule = (IUFrameModule) bean;
                Module module = new Module(anno);
                module.setMenus(iModule.menus())
                        .setParams(iModule.params())
                        .setVersions(iModule.versions())
                        .setDescription(iModule.description())
                        .setBaseUrl(ClassUtil.getLocation(iModule.getClass()));
                list.add(module);
            } else {
                log.error("Module[{}] must implements {},it will not be load.", bean.getClass().getSimpleName(), IUFrameModule.class.getSimpleName());
            }
        }
        log.debug("Scanned {} Modules from @{}.", list.size(), UFrameModule.class.getSimpleName());
        return list;
    }

    /**
     * An IOException while resolving the pattern is logged and an empty list is returned. A file
     * that fails to parse stops init through parseJson2Module.
     */
    private List<Module> scanModuleFromJson() {
        List<Module> list = new ArrayList<>();
        log.debug("Scanning Modules from url pattern[{}]...", MODULE_RESOURCE);

        try {
            Resource[] resources = pathResolver.getResources(MODULE_RESOURCE);
            Arrays.asList(resources).forEach(res -> {
                Module module = parseJson2Module(res);
                list.add(module);
            });
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        log.debug("Scanned {} Modules from url pattern[{}].", list.size(), MODULE_RESOURCE);
        return list;
    }

    private Module parseJson2Module(Resource resource) {
        Module module;
        try {
            module = JSON.parseObject(FileUtil.readString(resource.getURL(), "UTF-8"), Module.class);
            // The JSON file's own URL becomes the base, so version scripts are looked up next to
            // it.
            module.setBaseUrl(resource.getURL());
        } catch (Exception e) {
            log.error("Parse json to java Module error.", e);
            throw new UFrameModuleException(e);
        }
        return module;
    }


    /**
     * Needs Logback as the SLF4J backend, otherwise the cast throws ClassCastException. A null
     * wrapper selects every row, and each row sets the level of the logger with that name.
     */
    public void loadLoggerSetting() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<BaseLogger> loggerList = loggerMapper.selectList(null);
        loggerList.forEach(l -> {
            ch.qos.logback.classic.Logger logger = loggerContext.getLogger(l.getName());
            logger.setLevel(Level.valueOf(l.getLevel().name()));
        });
        log.info("Loaded {} logger settings", loggerList.size());
    }

    /**
     * 检查唯一性
     */
    private void checkUnique() {
        // Parameter codes must be unique across all modules, not just within one, because
        // paramsMap and getParam key by code alone. Menu codes are checked across the whole tree
        // of every module.
        log.debug("Checking uniqueness of ModuleParam,ModuleMenu...");
        List<String> paramsKeyList = new ArrayList<>();
        List<String> menuKeyList = new ArrayList<>();
        for (Module module : this.modules) {
            if (CollUtil.isNotEmpty(module.getParams())) {
                module.getParams().forEach(param -> {
                    if (paramsKeyList.contains(param.getCode())) {
                        throw new UFrameModuleException("Repeated ModuleParam code '{}' from Module[code='{}']", param.getCode(), module.getCode());
                    }
                    paramsKeyList.add(param.getCode());
                });
            }
            if (CollUtil.isNotEmpty(module.getMenus())) {
                checkMenuUnique(menuKeyList, module, module.getMenus());
            }
        }
    }

    /**
     * Depth-first over the tree. The key list is shared between modules, so a child's code may not
     * repeat any code seen earlier in any module.
     */
    private void checkMenuUnique(List<String> menuKeyList, Module module, List<ModuleMenu> menuList) {
        menuList.forEach(menu -> {
            if (menuKeyList.contains(menu.getCode())) {
                throw new UFrameModuleException("Repeated ModuleMenu code '{}' from Module[code='{}']", menu.getCode(), module.getCode());
            }
            menuKeyList.add(menu.getCode());
            if (CollUtil.isNotEmpty(menu.getChildren())) {
                checkMenuUnique(menuKeyList, module, menu.getChildren());
            }
        });
    }

    private boolean existModule(String code) {
        // A linear scan by code over the modules added so far.
        return CollUtil.findOne(modules, item -> item.getCode().equals(code)) != null;
    }

    private boolean existDic(String code) {
        return CollUtil.findOne(dicList, item -> item.getCode().equals(code)) != null;
    }

    /**
     * Returns null when no module has the code.
     */
    public Module getModule(String code) {
        return CollUtil.findOne(modules, item -> item.getCode().equals(code));
    }

    /**
     * Every version's scripts URL is replaced, so a URL given in JSON or by the bean is not kept.
     */
    private void matchVersionScriptUrl(Module module, List<ModuleVersion> versions) {
        if (CollUtil.isNotEmpty(versions))
            versions.forEach(v -> {
                v.setScriptUrl(getVersionScriptUrl(module, v.getVersion()));
            });
    }

    /**
     * Returns null when the file is missing, unreadable or cannot be resolved. Resolution errors
     * are only printed.
     */
    private URL getVersionScriptUrl(Module module, String version) {
        try {
            Resource resource = new UrlResource(module.getBaseUrl())
                    .createRelative(StrUtil.format(MODULE_VERSION_PATH_FMT, version, dbType.getDb().toLowerCase()));
            if (resource.exists() && resource.isReadable()) {
                return resource.getURL();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Options come from the module's declaration, not the database. Returns null for an unknown
     * code or before init.
     */
    public List<Option> getParamOptions(String paramCode) {
        ModuleParam param = CollUtil.findOne(moduleParamList, item -> item.getCode().equals(paramCode));
        if (param != null) {
            return param.getOptions();
        }
        return null;
    }

    public String getBeetlParamsName() {
        return BEETL_PARAMS_NAME;
    }

    /**
     * A live map, refilled in place by refreshParams.
     */
    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }

    public Map<String, Object> getOriginalParamsMap() {
        return originalParamsMap;
    }

    /**
     * The sorted module list, live.
     */
    public List<Module> getModules() {
        return modules;
    }

    /**
     * For non-SELECT parameters this returns the declared description. For SELECT it maps the
     * stored raw value to an option's text. For example, a stored "1" with options {1, Yes} gives
     * Yes. It returns null if the code or the option is not found.
     */
    public String getParamText(String paramCode) {
        ModuleParam param = CollUtil.findOne(moduleParamList, item -> StrUtil.equals(item.getCode(), paramCode));
        if (param == null) return null;
        if (param.getType() != ParamType.SELECT) {
            return param.getDescription();
        } else {
            // Uses the raw string, since option values are compared as text.
            String value = (String) getParam(paramCode, true);
            Option option = CollUtil.findOne(param.getOptions(), item -> StrUtil.equals(item.getValue(), value));
            if (option == null) {
                return null;
            }
            return option.getText();
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * A live list, duplicates included.
     */
    public List<String> getWhiteList() {
        return whiteList;
    }
}
