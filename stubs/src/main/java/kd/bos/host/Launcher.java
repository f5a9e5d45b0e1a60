// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Starts the host on a run file: sets up the database (schema, then the run's data) and the
 * user, opens the form (or raises a business event, runs a task, assigns base data), performs
 * the steps, and prints each thing the pages show, one line each.
 * <pre>
 * {"data": ["insert ..."], "user": 1001, "org": 100,
 *  "form": "bd_x", "params": {...}, "pk": 1, "parent": "form_y", "parentPk": 2, "callback": "actionId",
 *  "steps": [{"set": "field", "value": v, "row": 0}, {"click": "btnok"}, {"item": "tblnew"},
 *            {"op": "save"}, {"f7": "field"}, {"pick": [ids]}, {"select": "entry", "rows": [0]},
 *            {"confirm": "Yes"}, {"tick": "progressbar"}, {"query": "select ..."},
 *            {"show": "model" | "entrykey"}, {"child": [steps]}, {"close": true},
 *            {"link": "field", "row": 0}, {"search": {"customfilter": [...]}}, {"node": "id"},
 *            {"filterf7": "field"}, {"treecheck": "treeview", "nodeid": "id", "checked": true},
 *            {"treequery": "treeview", "parent": "id", "nodeid": "id"}, {"searchbox": "search", "fields": [...]},
 *            {"filtergrid": "filtergrid", "rows": [{"fieldName": "number", "compareType": "like", "value": "1%"}]}]}
 *  (the step {"taskclick": "class", "task": "id", "job": {...}} clicks a task of the task centre)
 * {"event": "number", "businesskeys": ["1"], "variables": "..."}
 * and with any of them "queries": ["select ..."] printed at the end.
 * {"task": "class", "params": {...}}
 * {"assign": {"entity": "bd_x", "ids": [..], "orgs": [..], "assignOrg": 1}} / {"unassign": {...}}
 * </pre>
 */
public class Launcher {
    private final PrintStream out;
    private int printed;

    Launcher(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Launcher <run file>");
            System.exit(2);
        }
        String text = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        new Launcher(System.out).run(JSON.parseObject(text, Feature.OrderedField));
    }

    void run(JSONObject run) {
        Host.reset();
        JSONArray data = run.getJSONArray("data");
        if (data != null) {
            for (Object sql : data) {
                DB.execute(DBRoute.of("fi"), String.valueOf(sql));
            }
        }
        RequestContext context = RequestContext.getOrCreate();
        context.setUserId(run.containsKey("user") ? run.getString("user") : null);
        context.setOrgId(run.getLongValue("org"));
        if (run.containsKey("event")) {
            event(run);
        } else if (run.containsKey("task")) {
            task(run);
        } else if (run.containsKey("assign") || run.containsKey("unassign")) {
            assign(run);
        } else {
            FormView view = open(run);
            flush();
            steps(view, run.getJSONArray("steps"));
        }
        flush();
        JSONArray queries = run.getJSONArray("queries");
        if (queries != null) {
            for (Object sql : queries) {
                query(String.valueOf(sql));
            }
        }
    }

    private FormView open(JSONObject run) {
        Map<String, Object> params = run.getJSONObject("params") == null ? new LinkedHashMap<>()
                : (JSONObject) longs(run.getJSONObject("params"));
        String parentId = run.getString("parent");
        if (parentId == null) {
            return Host.open(run.getString("form"), longs(run.get("pk")), params);
        }
        return Host.openChild(parentId, longs(run.get("parentPk")), run.getString("form"), params, run.getString("callback"));
    }

    private void steps(FormView view, JSONArray steps) {
        if (steps == null) {
            return;
        }
        for (Object item : steps) {
            JSONObject step = (JSONObject) item;
            out.println("> " + step.toJSONString());
            step(view, step);
            flush();
        }
    }

    private void step(FormView view, JSONObject step) {
        int row = step.containsKey("row") ? step.getIntValue("row") : -1;
        if (step.containsKey("set")) {
            view.set(step.getString("set"), longs(step.get("value")), row);
        } else if (step.containsKey("click")) {
            view.click(step.getString("click"));
        } else if (step.containsKey("item")) {
            view.item(step.getString("item"));
        } else if (step.containsKey("op")) {
            view.operate(step.getString("op"));
        } else if (step.containsKey("f7")) {
            view.f7(step.getString("f7"), row);
        } else if (step.containsKey("pick")) {
            FormView picker = view.child();
            if (picker == null) {
                throw new IllegalStateException("no picker is open");
            }
            picker.pick(step.getJSONArray("pick").toArray());
        } else if (step.containsKey("select")) {
            view.select(step.getString("select"), step.getJSONArray("rows").toJavaList(Integer.class)
                    .stream().mapToInt(Integer::intValue).toArray());
        } else if (step.containsKey("confirm")) {
            view.confirm(MessageBoxResult.valueOf(step.getString("confirm")));
        } else if (step.containsKey("tick")) {
            view.tick(step.getString("tick"));
        } else if (step.containsKey("query")) {
            query(step.getString("query"));
        } else if (step.containsKey("show")) {
            show(view, step.getString("show"));
        } else if (step.containsKey("child")) {
            FormView child = view.child();
            if (child == null) {
                throw new IllegalStateException("no child form is open");
            }
            steps(child, step.getJSONArray("child"));
        } else if (step.containsKey("taskclick")) {
            taskClick(view, step);
        } else if (step.containsKey("close")) {
            view.close();
        } else if (step.containsKey("link")) {
            view.link(step.getString("link"), row);
        } else if (step.containsKey("search")) {
            view.search(searchValues(step.getJSONObject("search")));
        } else if (step.containsKey("node")) {
            view.node(step.getString("node"));
        } else if (step.containsKey("filterf7")) {
            view.filterF7(step.getString("filterf7"));
        } else if (step.containsKey("treecheck")) {
            view.onControl(step.getString("treecheck"),
                    c -> ((TreeView) c).userCheck(step.getString("nodeid"), step.getBooleanValue("checked")));
        } else if (step.containsKey("treequery")) {
            view.onControl(step.getString("treequery"),
                    c -> ((TreeView) c).queryTreeNodeChildren(step.getString("parent"), step.getString("nodeid")));
        } else if (step.containsKey("searchbox")) {
            List<Map<String, Object>> fields = new ArrayList<>();
            JSONArray array = step.getJSONArray("fields");
            if (array != null) {
                for (Object field : array) {
                    fields.add((JSONObject) field);
                }
            }
            view.onControl(step.getString("searchbox"), c -> ((Search) c).userSearch(array == null ? null : fields));
        } else if (step.containsKey("filtergrid")) {
            FilterCondition condition = new FilterCondition();
            condition.setFilterRow(step.getJSONArray("rows").toJavaList(SimpleFilterRow.class));
            view.onControl(step.getString("filtergrid"), c -> ((FilterGrid) c).SetValue(condition));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** JSON values as the code expects them: whole numbers as Long, arrays and objects kept. */
    static Object longs(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            for (Object item : (JSONArray) value) {
                array.add(longs(item));
            }
            return array;
        }
        if (value instanceof JSONObject) {
            JSONObject object = new JSONObject(new LinkedHashMap<>());
            for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
                object.put(entry.getKey(), longs(entry.getValue()));
            }
            return object;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, List<Object>>>> searchValues(JSONObject search) {
        Map<String, List<Map<String, List<Object>>>> values = new LinkedHashMap<>();
        for (String key : search.keySet()) {
            List<Map<String, List<Object>>> group = new ArrayList<>();
            for (Object value : search.getJSONArray(key)) {
                Map<String, List<Object>> entry = new LinkedHashMap<>();
                for (Map.Entry<String, Object> field : ((JSONObject) value).entrySet()) {
                    entry.put(field.getKey(), new ArrayList<>((List<Object>) field.getValue()));
                }
                group.add(entry);
            }
            values.put(key, group);
        }
        return values;
    }

    private void show(FormView view, String what) {
        if ("model".equals(what)) {
            out.println("model: " + view.getModel().getDataEntity());
            return;
        }
        int i = 0;
        for (Object row : view.getModel().getEntryEntity(what)) {
            out.println(what + "[" + (i++) + "]: " + row);
        }
    }

    private void query(String sql) {
        List<String> labels = new ArrayList<>();
        for (Object[] row : DB.fetch(sql, new Object[0], labels)) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.length; c++) {
                cells.add(labels.get(c).toLowerCase() + "=" + FormView.text(row[c]));
            }
            out.println("query: " + String.join(", ", cells));
        }
    }

    private void event(JSONObject run) {
        String number = run.getString("event");
        EntityEvent event = new EntityEvent();
        event.setEventId(DB.genLongIds("t_event", 1)[0]);
        event.setEventNumber(number);
        event.setVariables(run.getString("variables"));
        JSONArray keys = run.getJSONArray("businesskeys");
        event.setBusinesskeys(keys == null ? new ArrayList<>() : keys.toJavaList(String.class));
        for (String name : Forms.registered("events", number)) {
            try {
                IEventServicePlugin plugin = (IEventServicePlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                out.println("event " + number + " " + name + ": " + FormView.text(plugin.handleEvent(event)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create event plug-in " + name, e);
            }
        }
    }

    /** The user clicks a task of the task centre: the task's click class, with this page as the main view. */
    private void taskClick(FormView view, JSONObject step) {
        try {
            AbstractTaskClick click = (AbstractTaskClick) Class.forName(step.getString("taskclick")).getDeclaredConstructor().newInstance();
            click.setMainView(view);
            click.setTaskId(step.getString("task"));
            click.setJobFormInfo(step.getObject("job", JobFormInfo.class));
            ClickEventArgs args = new ClickEventArgs();
            click.click(args);
            out.println("task click " + step.getString("task") + (args.isClearTask() ? ": cleared" : ""));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task click " + step.getString("taskclick"), e);
        }
    }

    private void task(JSONObject run) {
        JobInfo job = new JobInfo();
        job.setName(run.getString("task"));
        job.setTaskClassname(run.getString("task"));
        job.setRunByUserId(RequestContext.get().getCurrUserId());
        job.setParams(run.getJSONObject("params") == null ? new LinkedHashMap<>() : (JSONObject) longs(run.getJSONObject("params")));
        String taskId = ScheduleServiceHelper.dispatch(job);
        TaskInfo info = ScheduleServiceHelper.queryTask(taskId);
        out.println("task " + taskId + ": " + info.getStatus() + " " + info.getProgress() + "%"
                + (info.getData() == null ? "" : " data " + info.getData())
                + (info.isFailure() ? " failure " + info.getFailureReason() : ""));
    }

    private void assign(JSONObject run) {
        boolean assign = run.containsKey("assign");
        JSONObject spec = run.getJSONObject(assign ? "assign" : "unassign");
        List<Long> ids = spec.getJSONArray("ids").toJavaList(Long.class);
        List<Long> orgs = spec.getJSONArray("orgs").toJavaList(Long.class);
        List<String> lines = assign ? BaseDataAssign.assign(spec.getString("entity"), ids, orgs, spec.getLongValue("assignOrg"))
                : BaseDataAssign.unassign(spec.getString("entity"), ids, orgs);
        for (String line : lines) {
            out.println((assign ? "assign: " : "unassign: ") + line);
        }
    }

    /** Prints what the pages showed since the last print. */
    private void flush() {
        List<String> shown = Host.shown();
        for (; printed < shown.size(); printed++) {
            out.println(shown.get(printed));
        }
    }
}
