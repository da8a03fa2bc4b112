/*
 * REST endpoints under /api/base/dic that manage dictionaries and their items: paged listing,
 * lookup by ID, saving, deleting by ID or code, reordering, and flat or tree-shaped item lists for
 * selection controls. Each handler delegates to BaseDicService or BaseDicItemService. Most
 * handlers wrap the result in a JsonResult, but the list and tree endpoints return bare node
 * lists. Write endpoints require the BASE_DIC page permission through @RequiresPages, while the
 * read endpoints carry none. The class-level @Validated is what makes the @NotNull and @NotBlank
 * constraints on plain parameters take effect.
 */
package com.callevex.uframe.web.base.api;

import cn.hutool.core.util.StrUtil;

import com.callevex.uframe.common.interfaces.ITreeNode;
import com.callevex.uframe.common.model.ComboNode;
import com.callevex.uframe.common.model.ComboTreeNode;
import com.callevex.uframe.common.model.JsonResult;
import com.callevex.uframe.common.util.TreeUtil;
import com.callevex.uframe.web.common.controller.BaseController;
import com.callevex.uframe.web.common.model.PageRequest;
import com.callevex.uframe.web.module.aspect.RequiresPages;
import com.callevex.uframe.web.module.entity.BaseDic;
import com.callevex.uframe.web.module.entity.BaseDicItem;
import com.callevex.uframe.web.module.enums.Embed;
import com.callevex.uframe.web.module.service.BaseDicItemService;
import com.callevex.uframe.web.module.service.BaseDicService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 字典接口
 *
 **/
@Api(value = "字典管理", tags = {"字典管理"})
@RestController
@RequestMapping("/api/base/dic")
@Validated
public class ApiBaseDicController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ApiBaseDicController.class);

    // Service for dictionary-level operations, which here also covers item deletion, item ordering
    // and item listing by code.
    @Autowired
    private BaseDicService dicService;

    // Used only for saving items and for paging items by dictionary code.
    @Autowired
    private BaseDicItemService dicItemService;


    @ApiOperation("分页查询字典列表")
    @GetMapping("/pageDic")
    public JsonResult<List<BaseDic>> pageDic(String search, PageRequest pageRequest) {
        // The service's return value is discarded and the same PageRequest is sent back, so the
        // client sees only what the service writes into that object; search is an optional filter
        // passed through unchanged.
        dicService.pageDic(pageRequest, search);
        return JsonResult.ok().data(pageRequest);
    }

    @ApiOperation("分页查询字典项列表")
    @GetMapping("/pageDicItem")
    public JsonResult<List<BaseDicItem>> pageDicByCode(PageRequest pageRequest,
                                                       @ApiParam(value = "字典编码", required = true) String code) {
        // StrUtil.isEmpty is true for null and "" but not for whitespace, so a code of " " still
        // reaches the service.
        if (StrUtil.isEmpty(code)) {
            return JsonResult.ok().data(pageRequest);
        }
        // Unlike the empty-code branch, this returns the service result rather than the
        // PageRequest, and pageRequest is not passed to the service.
        return JsonResult.ok().data(dicItemService.pageDicItemByCode(code));
    }

    @ApiOperation("根据ID查询字典信息")
    @GetMapping("/findById")
    public JsonResult<BaseDic> findById(@ApiParam(value = "字典ID", required = true) @NotNull(message = "字典ID不能为空") Long id) {
        // @NotNull rejects a missing id before this call, so getById always receives a value.
        return JsonResult.ok().data(dicService.getById(id));
    }

    @RequiresPages("BASE_DIC")
    @ApiOperation("保存字典信息")
    @PostMapping("/saveDic")
    public JsonResult<BaseDic> saveDic(@Validated BaseDic dic) {
        // Overrides whatever the client sent, so a dictionary saved through this endpoint is
        // always stored with Embed.N.
        dic.setEmbed(Embed.N);
        return JsonResult.ok().data(dicService.saveDic(dic));
    }

    @RequiresPages("BASE_DIC")
    @ApiOperation("保存字典项")
    @PostMapping("/saveItem")
    public JsonResult<BaseDicItem> saveItem(@Validated BaseDicItem dicItem) {
        // Items get no embed override; the bound BaseDicItem is validated and passed straight to
        // the item service.
        return JsonResult.ok().data(dicItemService.saveDicItem(dicItem));
    }

    @RequiresPages("BASE_DIC")
    @ApiOperation(value = "根据ID删除字典", notes = "根据ID删除字典,会级联删除字典项")
    @GetMapping("/deleteDicById")
    public JsonResult deleteDicById(@ApiParam(value = "字典ID", required = true) @NotNull(message = "字典ID不能为空") Long id) {
        dicService.deleteDicById(id);
        return JsonResult.ok();
    }


    @RequiresPages("BASE_DIC")
    @ApiOperation(value = "根据编码删除字典", notes = "根据ID删除字典,会级联删除字典项")
    @GetMapping("/deleteDicByCode")
    public JsonResult deleteDicByCode(@ApiParam(value = "字典编码", required = true) @NotBlank(message = "字典编码不能为空") String code) {
        // @NotBlank rejects null, empty and whitespace-only codes before the service is called.
        dicService.deleteDicByCode(code);
        return JsonResult.ok();
    }

    @RequiresPages("BASE_DIC")
    @ApiOperation("根据ID删除字典项")
    @GetMapping("/deleteDicItem")
    public JsonResult deleteDicItem(@ApiParam(value = "字典项ID", required = true) @NotNull(message = "字典项ID不能为空") Long id) {
        // Item deletion goes through the dictionary service, not the item service.
        dicService.deleteDicItem(id);
        return JsonResult.ok();
    }

    @RequiresPages("BASE_DIC")
    @ApiOperation(value = "调整字典显示顺序", notes = "根据传入的字典ID进行字典的排序")
    @PostMapping("/updateItemsOrder")
    public JsonResult updateItemsOrder(@RequestBody List<Long> ids) {
        // The IDs are read from a JSON array in the request body, and their sequence is the
        // ordering the service applies.
        dicService.updateItemsOrder(ids);
        return JsonResult.ok();
    }


    @ApiOperation("返回字典项列表")
    @GetMapping("/list/{dicCode}")
    public List<ComboNode> dicList(@ApiParam(value = "字典编码", required = true) @NotNull(message = "字典编码不能为空")
                                   @PathVariable("dicCode") String dicCode) {
        // The result is a bare list, not a JsonResult, and it is empty when the code has no items.
        List<ComboNode> list = new ArrayList<>();
        dicService.listItemsByDicCode(dicCode).forEach(dic -> {
            // Each item becomes a ComboNode of its text and value. For example, an item with text
            // "Male" and value "1" becomes ComboNode.of("Male", "1").
            list.add(ComboNode.of(dic.getText(), dic.getValue()));
        });
        return list;
    }

    @ApiOperation("返回字典项树形结构")
    @GetMapping("/tree/{dicCode}")
    public List<ITreeNode> dicTree(@ApiParam(value = "字典编码", required = true) @NotNull(message = "字典编码不能为空")
                                   @PathVariable("dicCode") String dicCode) {
        List<ComboTreeNode> list = new ArrayList<>();
        dicService.listItemsByDicCode(dicCode).forEach(dic -> {
            // pvalue carries each item's parent value, which TreeUtil.buildTree uses to nest the
            // flat list into a hierarchy.
            list.add(ComboTreeNode.of(dic.getText(), dic.getValue(), dic.getPvalue()));
        });
        return TreeUtil.buildTree(list);
    }
}
