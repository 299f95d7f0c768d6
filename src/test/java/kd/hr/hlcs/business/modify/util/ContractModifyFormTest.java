/*
 * Exercises the form-side helpers of contract modification on views built from bare show
 * parameters. It covers reading a panel's field controls, opening and validating the modify-field
 * child page, filling head labels and switching toolbar buttons by status. It also covers
 * exporting rows to an Excel file, the person picker and its org-based filter. Each test opens its
 * own FormView with open and wraps it with plugin, so helpers that take a plugin act on that view.
 * The child page is found again through the PageCache key that showFieldChangePage writes, and
 * ContractModifySubmitTest reuses open and plugin.
 */
package kd.hr.hlcs.business.modify.util;

import static kd.hr.hlcs.business.Rows.day;
import static kd.hr.hlcs.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.PageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcs.business.service.helper.ContractModifyServiceHelper;
import kd.hr.hlcs.business.util.HLCSCommonUtils;

class ContractModifyFormTest {
    /**
     * The field keys, in order, that the modify-field page's edit list yields.
     * getModifyFieldAndCache is expected to return the same list.
     */
    static final List<String> MODIFY_FIELDS = List.of("enddate", "limittype", "limit", "partya");

    /**
     * The view knows only its form id, so every value a test needs must be set on its model first.
     */
    static FormView open(String formId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        return new FormView(parameter);
    }

    /**
     * An empty anonymous subclass tied to the view, so helpers that take a plugin read and write
     * that view's model and controls.
     */
    static AbstractFormPlugin plugin(FormView view) {
        AbstractFormPlugin plugin = new AbstractFormPlugin() {
        };
        plugin.setView(view);
        return plugin;
    }

    private static List<String> keys(List<Control> controls) {
        return controls.stream().map(Control::getKey).collect(Collectors.toList());
    }

    private static String text(FormView view, String label) {
        // The control under the key is cast to Label, so the key must name a label on the form.
        return view.<Label>getControl(label).getText();
    }

    @Test
    void fieldsOfAPanel() {
        FormView page = open("hlcs_modifyfield");
        assertEquals(MODIFY_FIELDS, keys(HLCSCommonUtils.getFieldEditList(page, "hlcs_modifyfield")));
        // the toolbar's nine buttons, without the head labels
        assertEquals(9, HLCSCommonUtils.getFieldEditList(open("hlcs_contractmodbill"), "hlcs_contractmodbill").size());
        // An empty form id gives an empty list rather than an error.
        assertTrue(HLCSCommonUtils.getFieldEditList(page, "").isEmpty());
    }

    @Test
    void changePageOpensCachesItsFieldsAndValidates() {
        FormView bill = open("hlcs_contractmodbill");
        // The flag is set before validating; the opened child page is later expected to carry it
        // as its "ismodifysinbill" custom parameter.
        bill.getModel().setValue("ismodifysinbill", true);
        AbstractFormPlugin plugin = plugin(bill);
        PageCache cache = new PageCache();
        // With nothing cached yet, validation returns the message asking for change fields to be
        // added.
        assertEquals("请添加变更字段", ContractModifyUtil.validatorModifyPage(plugin, cache));

        // A null record id with ADDNEW opens a blank page. The helper stores the child page id in
        // the cache under the bill's page id plus "_modify", and the next line reads that key.
        ContractModifyUtil.showFieldChangePage(plugin, cache, "hlcs_modifyfield", null, List.of("panelenddate"), OperationStatus.ADDNEW);
        String pageId = cache.get(bill.getPageId() + "_modify");
        FormView page = (FormView) bill.getView(pageId);
        assertEquals("hlcs_modifyfield", page.getFormShowParameter().getFormId());
        assertEquals("fieldpanel", page.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(ShowType.InContainer, page.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(List.of("panelenddate"), page.getFormShowParameter().getCustomParam("visible_field"));
        assertEquals(true, page.getFormShowParameter().getCustomParam("ismodifysinbill"));

        // Caching the fields alone does not satisfy validation, which still looks for a
        // "visible_field" entry in the cache. Once that entry holds a JSON array, the message
        // changes to ask for field content. Setting enddate on the child page then makes
        // validation return null.
        assertEquals(MODIFY_FIELDS, ContractModifyUtil.getModifyFieldAndCache(pageId, plugin));
        assertEquals("请添加变更字段", ContractModifyUtil.validatorModifyPage(plugin, cache));
        cache.put("visible_field", "[\"panelenddate\"]");
        assertEquals("请填写变更字段内容", ContractModifyUtil.validatorModifyPage(plugin, cache));
        page.getModel().setValue("enddate", day("2030-01-01"));
        assertNull(ContractModifyUtil.validatorModifyPage(plugin, cache));

        long record = save("hlcs_modifyfield", "limit", 3).getLong("id");
        // Opening in VIEW with a saved record's id loads that record, so the child page's limit
        // reads back 3.
        ContractModifyUtil.showFieldChangePage(plugin, cache, "hlcs_modifyfield", record, List.of("limit"), OperationStatus.VIEW);
        assertEquals(3, bill.getView(cache.get(bill.getPageId() + "_modify")).getModel().getValue("limit"));
    }

    @Test
    void headLabels() {
        FormView bill = open("hlcs_contractmodbill");
        bill.getModel().setValue("billno", "BG-001");
        bill.getModel().setValue("fillindate", day("2026-12-17"));
        bill.getModel().setValue("filliner", save("bos_user", "name", "张经理"));
        // The edit labels come from the model's bill number, filler and fill-in date. The view
        // labels also take the org text passed in, and the date is shown as yyyy-MM-dd.
        ContractModifyUtil.setHeadPageEditValue(plugin(bill));
        ContractModifyUtil.setHeadPageViewValue(plugin(bill), "华南中心");

        assertEquals("BG-001", text(bill, "lblbillnoedit"));
        assertEquals("张经理", text(bill, "lblcreatoredit"));
        assertEquals("2026-12-17", text(bill, "lblcreatetimeedit"));
        assertEquals("BG-001", text(bill, "lblbillnoview"));
        assertEquals("华南中心", text(bill, "lblorgview"));
        assertEquals("张经理", text(bill, "lblcreatorview"));
        assertEquals("2026-12-17", text(bill, "lblcreatetimeview"));
    }

    @Test
    void toolbarByStatus() {
        FormView unsigned = open("hlcs_contractmodbill");
        // With audit status "C", a second argument of "0" shows both the invalid and print buttons
        // and hides refresh. With "1", print stays but invalid is hidden.
        ContractModifyUtil.setVisibleButtonSingleView(plugin(unsigned), "C", "0");
        assertEquals(true, unsigned.getVisible("btninvalid"));
        assertEquals(true, unsigned.getVisible("btnprint"));
        assertEquals(false, unsigned.getVisible("btnrefresh"));

        FormView effective = open("hlcs_contractmodbill");
        ContractModifyUtil.setVisibleButtonSingleView(plugin(effective), "C", "1");
        assertEquals(true, effective.getVisible("btnprint"));
        assertEquals(false, effective.getVisible("btninvalid"));

        FormView batch = open("hlcs_contractmodbill");
        // The batch variant with the same arguments shows invalid but hides print, unlike the
        // single view.
        ContractModifyUtil.setVisibleButtonBatchView(plugin(batch), "C", "0");
        assertEquals(true, batch.getVisible("btninvalid"));
        assertEquals(false, batch.getVisible("btnprint"));

        FormView edit = open("hlcs_contractmodbill");
        // A null status hides unsubmit and leaves bar_save untouched, so its visibility reads as
        // null. Status "A" then makes bar_save visible.
        ContractModifyUtil.setVisibleButtonEdit(plugin(edit), null);
        assertEquals(false, edit.getVisible("btnunsubmit"));
        assertNull(edit.getVisible("bar_save"));
        ContractModifyUtil.setVisibleButtonEdit(plugin(edit), "A");
        assertEquals(true, edit.getVisible("bar_save"));
    }

    @Test
    void exportsToExcel() throws Exception {
        // Heads are put in out of column order; sortMapByAsc orders them by key, so column 1 is
        // name and column 2 is end date.
        Map<Integer, HRExportHeadObject> heads = new HashMap<>();
        heads.put(2, new HRExportHeadObject("enddate", "结束日期"));
        heads.put(1, new HRExportHeadObject("name", "姓名"));
        FormView view = open("hlcs_contractmodbill");

        assertTrue(ContractModifyUtil.exportExcel(view, List.of(Map.of("name", "张三", "enddate", "2030-01-01")),
                ContractModifyUtil.sortMapByAsc(heads), "合同变更"));
        // The export hands the file to the client as a "download" action holding a file URI, which
        // is opened here to check the written cells.
        URI url = URI.create((String) view.getClientAction("download"));
        try (InputStream in = Files.newInputStream(Path.of(url)); XSSFWorkbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("结束日期", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("张三", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("2030-01-01", sheet.getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    void personPickerAndOrgFilter() {
        ListShowParameter picker = new ListShowParameter();
        // The first argument is passed as true, and the picker comes back multi-select and in
        // lookup mode.
        ContractModifyServiceHelper.showPersonF7(true, plugin(open("hlcs_contractmodbill")), picker);
        assertTrue(picker.isMultiSelect() && picker.isLookUp());
        assertEquals("hbss_empquerytreelist", picker.getFormId());
        assertEquals("hbss_empquerylist", picker.getBillFormId());
        assertEquals(ShowType.Modal, picker.getOpenStyle().getShowType());
        assertEquals("hbss_depemptreelistf7", picker.getCloseCallBack().getActionId());

        // The org tree is root > child > leaf, plus an unrelated org. Persons 0 to 3 get contracts
        // in leaf, root, the unrelated org and child, and person 3's contract has status "-3".
        DynamicObject root = save("bos_adminorg", "name", "集团");
        DynamicObject child = save("bos_adminorg", "name", "子公司", "parent", root);
        DynamicObject leaf = save("bos_adminorg", "name", "部门", "parent", child);
        long[] persons = new long[4];
        DynamicObject[] orgs = {leaf, root, save("bos_adminorg", "name", "其他"), child};
        for (int i = 0; i < 4; i++) {
            persons[i] = save("hrpi_person", "name", "员工" + i).getLong("id");
            save("hlcs_laborcontractsource", "person", persons[i], "org", orgs[i], "status", i == 3 ? "-3" : "1", "number", "ORG-" + i);
        }
        FormView bill = open("hlcs_contractmodbill");
        bill.getModel().setValue("org", root);
        Map<String, String> numbers = new HashMap<>();
        // Filtering by root keeps person 0 (in leaf, below root) and person 1 (in root). Person 2
        // falls outside the tree and person 3's contract has status "-3", so both are left out.
        // The map is filled with each kept person's id as text and that person's contract number.
        assertEquals(List.of(persons[0], persons[1]), ContractModifyServiceHelper.getPersonFilterByOrg(numbers, null, plugin(bill)));
        assertEquals("ORG-0", numbers.get(persons[0] + ""));
        // An extra filter narrows the same org result further, here to person 1 only.
        assertEquals(List.of(persons[1]), ContractModifyServiceHelper.getPersonFilterByOrg(new HashMap<>(),
                new QFilter("person.id", "=", persons[1]), plugin(bill)));
        bill.getModel().setValue("org", leaf);
        // With leaf as the org, only persons under leaf count, which leaves person 0.
        assertEquals(List.of(persons[0]), ContractModifyServiceHelper.getPersonFilterByOrg(new HashMap<>(), null, plugin(bill)));
    }
}
