package com.callevex.uframe.web.config.mybatisplus.interceptor;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.anno.Dic;
import com.callevex.uframe.common.anno.DicConvert;
import com.callevex.uframe.common.util.ApplicationContextUtil;
import com.callevex.uframe.web.module.entity.BaseDicItem;
import com.callevex.uframe.web.module.service.BaseDicItemService;

import java.lang.reflect.Field;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * 字典转换拦截器：查询结果中标注了@DicConvert的字段，按字典把值转换为文本，
 * 写入textField指定的字段。例如BaseUser.sex为Sex.M时，sex_text得到字典Sex中值为M的字典项文本。
 */
@Intercepts({
        @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = {Statement.class})
})
public class DicConvertInterceptor implements Interceptor {

    /**
     * The annotated fields of each result class, searched once per class. Classes without any are
     * kept with an empty list.
     */
    private final Map<Class<?>, List<Field>> fieldsCache = new ConcurrentHashMap<>();

    private BaseDicItemService dicItemService;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object result = invocation.proceed();
        if (result instanceof List) {
            for (Object obj : (List<?>) result) {
                if (obj != null) {
                    convert(obj);
                }
            }
        }
        return result;
    }

    private void convert(Object obj) {
        List<Field> fields = fieldsCache.computeIfAbsent(obj.getClass(), this::findDicFields);
        for (Field field : fields) {
            Object value = ReflectUtil.getFieldValue(obj, field);
            if (value == null) {
                continue;
            }
            DicConvert ann = field.getAnnotation(DicConvert.class);
            String dicCode = dicCode(ann, field.getType());
            if (dicCode == null) {
                continue;
            }
            String itemValue = value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
            ReflectUtil.setFieldValue(obj, ann.textField(), itemText(dicCode, itemValue));
        }
    }

    private List<Field> findDicFields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field field : ReflectUtil.getFields(cls)) {
            if (field.isAnnotationPresent(DicConvert.class)) {
                list.add(field);
            }
        }
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    /**
     * dicCode() if set; else, for an enum field, its @Dic code or its simple name, as
     * UFrameModuleManager names the dictionaries it loads. Other fields without dicCode() give
     * null and are skipped.
     */
    private String dicCode(DicConvert ann, Class<?> type) {
        if (StrUtil.isNotEmpty(ann.dicCode())) {
            return ann.dicCode();
        }
        if (type.isEnum()) {
            Dic dic = type.getAnnotation(Dic.class);
            if (dic != null && StrUtil.isNotEmpty(dic.code())) {
                return dic.code();
            }
            return type.getSimpleName();
        }
        return null;
    }

    /**
     * The text of the item with this value, or null when the dictionary has none.
     */
    private String itemText(String dicCode, String value) {
        List<BaseDicItem> items = getDicItemService().listItemsByDicCode(dicCode);
        if (items != null) {
            for (BaseDicItem item : items) {
                if (StrUtil.equals(item.getValue(), value)) {
                    return item.getText();
                }
            }
        }
        return null;
    }

    /**
     * Looked up on first use: the interceptor is built before the services, which need the
     * mappers it is plugged into.
     */
    private BaseDicItemService getDicItemService() {
        if (dicItemService == null) {
            dicItemService = ApplicationContextUtil.getBean(BaseDicItemService.class);
        }
        return dicItemService;
    }
}
