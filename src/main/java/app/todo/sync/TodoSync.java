package app.todo.sync;

import android.content.Context;
import android.os.Handler;

import app.network.api.TodoApiService;
import app.util.CollectionUtil;
import app.util.PreferenceUtil;

import com.elnoren.mobile.mobileoa.schedule.LabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.PushLabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;
import com.elnoren.mobile.mobileoa.schedule.ServerLabelData;
import com.elnoren.mobile.mobileoa.schedule.ServerScheduleData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.util.NetworkUtil;
import common.util.NumberUtil;
import common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import lib.json.JsonParser;
import lib.net.ApiClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TodoSync {

    /**
     * Sent as clientSource in every JSON action body built in this class; addTodo and addLabel
     * pass their own literal "0" strings instead.
     */
    public static final int DEFAULT_CLIENT_SOURCE = 0;


    //新增待办
    public static void addTodo(final Context context, final ScheduleInfo scheduleInfo) {
        // Sends the cid as text and the whole ScheduleInfo serialized with Gson as form-style
        // arguments rather than a JSON body; no isSuccessful check is made before the body is
        // parsed.
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).addTodo("" + scheduleInfo.getCid(), new Gson().toJson(scheduleInfo), "0", scheduleInfo.getAccount(), "0").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                if (scheduleServerResult != null && scheduleServerResult.getResult() == 1) {
                    // Here the data field is a bare id string, which NumberUtil.toInt turns into
                    // the sid stored against the local cid, so later updateTodo and deleteTodo
                    // calls address the server row by it; doType 0 then marks the row as in step.
                    int sid = NumberUtil.toInt(scheduleServerResult.getData());
                    TodoDao.getInstance(context).updateTodoSid(scheduleInfo.getCid(), sid);
                    TodoDao.getInstance(context).updateTodoDoType(scheduleInfo.getCid(), 0);
                    String msg = "新增待办服务器返回成功:" + body;
                } else if (scheduleServerResult != null && scheduleServerResult.getResult() == 0) {
                    String msg = "新增待办服务器返回失败:" + scheduleServerResult.getErrorMsg();
                }
            }

            // On a connection failure nothing local changes, so the row keeps its current sid and
            // doType.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public static void updateTodo(final Context context, final ScheduleInfo scheduleInfo) {
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(scheduleInfo.getAccount());
        scheduleActionParm.setClientSource(DEFAULT_CLIENT_SOURCE);//操作来源
        List<ServerScheduleData> todos = new ArrayList<>();
        ServerScheduleData data = new ServerScheduleData();
        data.setId(scheduleInfo.getSid());
        data.setContent(new Gson().toJson(scheduleInfo));//存放ScheduleInfo对象序列化字符串
        data.setIsFinished(scheduleInfo.getDonestate());
        todos.add(data);
        scheduleActionParm.setTodos(todos);

        String param = new Gson().toJson(scheduleActionParm);

        // The action is posted as a raw JSON body with this media type, unlike the form-style
        // arguments of addTodo and addLabel.
        MediaType JSON = MediaType.parse("text/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, param);
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).updateTodos(requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    if (StringUtil.isEmpty(body)) {
                        return;
                    }

                    ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                    if (scheduleServerResult != null && scheduleServerResult.result == 1) {
                        TodoDao.getInstance(context).updateTodoDoType(scheduleInfo.getCid(), 0);
                    } else if (scheduleServerResult != null && scheduleServerResult.result == 0) {
                        String msg = "修改待办失败： " + scheduleServerResult.errorMsg;
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

        });
    }


    public static void deleteTodo(final Context context, final ScheduleInfo scheduleInfo) {
        if (scheduleInfo == null) return;

        //没有同步到服务端直接本地删除
        if (scheduleInfo.getSid() == 0) {
            TodoDao.getInstance(context).deleteTodo(scheduleInfo.getCid());
            return;
        }
        // The delete body has the same shape as updateTodo's: one ServerScheduleData with id set
        // to the sid and the full record as content.
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(scheduleInfo.getAccount());
        scheduleActionParm.setClientSource(DEFAULT_CLIENT_SOURCE);//操作来源
        List<ServerScheduleData> todos = new ArrayList<>();
        ServerScheduleData data = new ServerScheduleData();
        data.setId(scheduleInfo.getSid());
        data.setContent(new Gson().toJson(scheduleInfo));//存放ScheduleInfo对象序列化字符串
        data.setIsFinished(scheduleInfo.getDonestate());
        todos.add(data);
        scheduleActionParm.setTodos(todos);

        MediaType JSON = MediaType.parse("text/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(scheduleActionParm));
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).deleteTodos(requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (StringUtil.isEmpty(body)) {
                    return;
                }

                ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                if (scheduleServerResult != null && scheduleServerResult.result == 1) {
                    // Deletion is keyed by cid, the local key, although the server was addressed
                    // by sid.
                    TodoDao.getInstance(context).deleteTodo(scheduleInfo.getCid());
                } else if (scheduleServerResult != null && scheduleServerResult.result == 0) {
                    String msg = "删除待办失败：" + scheduleServerResult.errorMsg;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }


    //同步时加入标签
    public static void addLabel(final Context context, final ScheduleLabelInfo scheduleLabelInfo, final LabelIdListener callback) {
        // A null label returns with nothing sent, and the listener is not called.
        if (scheduleLabelInfo == null) return;
        // Sends the cid as text, the full serialized label, the label name and the account as
        // form-style arguments.
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).addLabel("" + scheduleLabelInfo.getCid(), new Gson().toJson(scheduleLabelInfo), scheduleLabelInfo.getLabelname(), scheduleLabelInfo.getAccount(), "0").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);

                    if (scheduleServerResult != null && scheduleServerResult.result == 1) {
                        // Unlike addTodo, data here is a serialized label object, and its id
                        // becomes the local label's sid before doType is reset to 0.
                        ServerLabelData serverLabelData = JsonParser.fromJson(scheduleServerResult.data, ServerLabelData.class);
                        TodoDao.getInstance(context).updateLabelSid(scheduleLabelInfo.getCid(), serverLabelData.getId());
                        TodoDao.getInstance(context).updateLabelDoType(scheduleLabelInfo.getCid(), 0);
                        String msg = "添加标签成功： labelId：" + serverLabelData.getId() + "返回结果： " + body;
                        // The listener is called only on this result-1 path; a result 0, a non-2xx
                        // status or a connection failure never reach it.
                        callback.onLabelAdded(serverLabelData.getId());
                    } else if (scheduleServerResult != null && scheduleServerResult.result == 0) {
                        String msg = "添加标签失败： " + scheduleServerResult.errorMsg;
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    //同步时删除标签
    public static boolean deleteLabel(final Context context, final ScheduleLabelInfo scheduleLabelInfo) {
        List<ScheduleInfo> labelAllTodos = TodoDao.getInstance(context).getTodosByLabel(scheduleLabelInfo.getLabelname(), scheduleLabelInfo.getAccount());
        if (!CollectionUtil.isEmpty(labelAllTodos)) {//labelAllTodos 为空时 因为本地存在可能不存在待办
            for (int i = 0; i < labelAllTodos.size(); i++) {
                TodoDao.getInstance(context).updateTodoLabel(labelAllTodos.get(i).getCid(), 0, "");
            }
        }
        int isLabelTodo = TodoDao.getInstance(context).getLabelTodoState(scheduleLabelInfo.getCid());//0 标识为有标签有待办1有标签无待办

        if ((isLabelTodo == 1) && scheduleLabelInfo.getSid() == 0) {//标签没有同步
            TodoDao.getInstance(context).deleteLabel(scheduleLabelInfo.getCid());
            return true;
        }

        //真实服务器源不为0的时候才能将状态转为删除
        if (isLabelTodo == 1 && scheduleLabelInfo.getSid() != 0) {
            // doType 3 marks a synced label as pending deletion; the row itself is removed only
            // after the server confirms with result 1.
            TodoDao.getInstance(context).updateLabelDoType(scheduleLabelInfo.getCid(), 3);
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {//网络断开不能请求接口删除
            if (!CollectionUtil.isEmpty(labelAllTodos)) {
                for (int i = 0; i < labelAllTodos.size(); i++) {
                    if (TodoDao.getInstance(context).getTodoDoType(labelAllTodos.get(i).getCid()) == 0) {//doType为0才能置为2
                        TodoDao.getInstance(context).updateTodoDoType(labelAllTodos.get(i).getCid(), 2);//2 为标签解除绑定
                    }
                }
            }
            return true;
        }

        LabelActionParm actionParm = new LabelActionParm();
        actionParm.setId(scheduleLabelInfo.getSid());
        actionParm.setAccount(scheduleLabelInfo.getAccount());
        actionParm.setClientSource(DEFAULT_CLIENT_SOURCE);

        List<ServerScheduleData> labelsTodosList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(labelAllTodos)) {
            for (int i = 0; i < labelAllTodos.size(); i++) {//只同步解除标签后的待办
                if (TodoDao.getInstance(context).getTodoDoType(labelAllTodos.get(i).getCid()) == 0) {
                    ServerScheduleData serverScheduleData = new ServerScheduleData();
                    serverScheduleData.setId(labelAllTodos.get(i).getSid());
                    labelAllTodos.get(i).setLableId(0);
                    labelAllTodos.get(i).setLable("");
                    serverScheduleData.setContent(new Gson().toJson(labelAllTodos.get(i)));
                    serverScheduleData.setClientSource(DEFAULT_CLIENT_SOURCE);
                    serverScheduleData.setIsFinished(labelAllTodos.get(i).getDonestate());
                    labelsTodosList.add(serverScheduleData);
                }
            }
        }

        actionParm.setTodos(labelsTodosList);

        String param = new Gson().toJson(actionParm);

        MediaType JSON = MediaType.parse("text/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, param);
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).deleteLabel(requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();

                    ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                    if (scheduleServerResult != null && scheduleServerResult.result == 1) {

                        // On result 1 the local label row is deleted by cid.
                        TodoDao.getInstance(context).deleteLabel(scheduleLabelInfo.getCid());
                        if (!CollectionUtil.isEmpty(labelAllTodos)) {
                            for (int i = 0; i < labelAllTodos.size(); i++) {
                                if (TodoDao.getInstance(context).getTodoDoType(labelAllTodos.get(i).getCid()) == 0) {
                                    TodoDao.getInstance(context).updateTodoDoType(labelAllTodos.get(i).getCid(), 0);
                                }
                            }
                        }

                    } else if (scheduleServerResult != null && scheduleServerResult.result == 0) {
                        String msg = "标签删除失败： " + scheduleServerResult.errorMsg;
                        if (!CollectionUtil.isEmpty(labelAllTodos)) {
                            for (int i = 0; i < labelAllTodos.size(); i++) {
                                if (TodoDao.getInstance(context).getTodoDoType(labelAllTodos.get(i).getCid()) == 0) {//doType为0才能置为2
                                    TodoDao.getInstance(context).updateTodoDoType(labelAllTodos.get(i).getCid(), 2);//2 为标签解除绑定还处于解绑状态
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A connection failure applies the same doType 0 to 2 marking as a result-0 reply.
                String msg = "删除标签连接失败: " + t.getMessage();
                if (!CollectionUtil.isEmpty(labelAllTodos)) {
                    for (int i = 0; i < labelAllTodos.size(); i++) {
                        if (TodoDao.getInstance(context).getTodoDoType(labelAllTodos.get(i).getCid()) == 0) {//doType为0才能置为2
                            TodoDao.getInstance(context).updateTodoDoType(labelAllTodos.get(i).getCid(), 2);//2 为标签解除绑定还处于解绑状态
                        }
                    }
                }
            }
        });
        // Returned as soon as the request is queued, before any of the callbacks above run.
        return false;
    }

    //推送本地标签，所有标签都推送到服务端
    public static void pushLabels(final Context context, final String account, final SyncCallback syncCallback) {
        // The handler is bound to the main looper, so results from the network callback reach
        // SyncCallback on that thread; the empty case just below bypasses it and calls onSuccess
        // directly on the caller's thread.
        Handler handler = new Handler(context.getMainLooper());
        // Every label that getUnsyncedLabels returns for the account goes into one request.
        List<ScheduleLabelInfo> labelInfos = TodoDao.getInstance(context).getUnsyncedLabels(account);
        if (CollectionUtil.isEmpty(labelInfos)) {
            syncCallback.onSuccess();
            return;
        }

        PushLabelActionParm actionParm = new PushLabelActionParm();
        actionParm.setAccount(account);
        actionParm.setClientSource(DEFAULT_CLIENT_SOURCE);

        if (!CollectionUtil.isEmpty(labelInfos)) {
            List<ServerLabelData> labelInfosList = new ArrayList<>();
            for (int i = 0; i < labelInfos.size(); i++) {
                ServerLabelData serverLabelData = new ServerLabelData();

                serverLabelData.setDoType(labelInfos.get(i).getDoType());
                serverLabelData.setcId(labelInfos.get(i).getCid());
                // A label with doType 1 is sent with id 0 whatever its sid, so a row with doType 1
                // and sid 7 goes out as id 0, while one with doType 3 and sid 7 goes out as id 7;
                // cid and name travel with each entry.
                serverLabelData.setId(labelInfos.get(i).getDoType() == 1 ? 0 : labelInfos.get(i).getSid());//本地新增的必须为0
                serverLabelData.setContent(new Gson().toJson(labelInfos.get(i)));
                serverLabelData.setLabelName(labelInfos.get(i).getLabelname());
                labelInfosList.add(serverLabelData);
            }
            actionParm.setLabels(labelInfosList);
        }

        MediaType JSON = MediaType.parse("text/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(actionParm));
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).pushLabels(requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // No isSuccessful check is made here; an empty body counts as failure.
                String body = response.body();
                if (StringUtil.isEmpty(body)) {
                    postFailure(handler, syncCallback);
                    return;
                }

                ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                if (scheduleServerResult != null && scheduleServerResult.getResult() == 1) {
                    List<ServerLabelData> serverLabelDatas = JsonParser.fromJsonType(scheduleServerResult.getData(), new TypeToken<List<ServerLabelData>>() {
                    }.getType());

                    for (ServerLabelData serverLabelData : serverLabelDatas) {
                        TodoDao.getInstance(context).updateLabelSidByName(serverLabelData.getLabelName(), account, serverLabelData.getId());
                        TodoDao.getInstance(context).updateLabelDoTypeByName(serverLabelData.getLabelName(), account, 0);
                        TodoDao.getInstance(context).updateTodoLabelIds(serverLabelData.getLabelName(), serverLabelData.getId(), account);
                    }

                    // finishLabelPush runs after the per-label updates and before onSuccess is
                    // posted.
                    TodoDao.getInstance(context).finishLabelPush(account);
                    String msg = "成功推送标签条数：" + actionParm.getLabels().size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            syncCallback.onSuccess();
                        }
                    });
                } else if (scheduleServerResult == null) {
                    // A null parse and a result 0 both post onFailure; a result value other than 0
                    // or 1 posts neither callback.
                    postFailure(handler, syncCallback);
                } else if (scheduleServerResult.getResult() == 0) {
                    postFailure(handler, syncCallback);
                    String msg = scheduleServerResult.getErrorMsg();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                postFailure(handler, syncCallback);
                String msg = "onFailure: " + t.getMessage();
            }
        });
    }


    //推送本地待办数据到服务端
    public static void pushTodos(final Context context, final String account, final SyncCallback syncCallback) {
        // Same main-looper handler arrangement as pushLabels, including the direct onSuccess call
        // when nothing is pending.
        Handler handler = new Handler(context.getMainLooper());
        List<ScheduleInfo> scheduleInfoList = TodoDao.getInstance(context).getUnsyncedTodos(account);

        if (CollectionUtil.isEmpty(scheduleInfoList)) {//没有未同步到服务端的待办
            syncCallback.onSuccess();
            return;
        }

        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(account);
        scheduleActionParm.setClientSource(DEFAULT_CLIENT_SOURCE);
        List<ServerScheduleData> todos = new ArrayList<>();
        for (int i = 0; i < scheduleInfoList.size(); i++) {
            ServerScheduleData data = new ServerScheduleData();

            data.setDoType(scheduleInfoList.get(i).getDoType());
            data.setContent(new Gson().toJson(scheduleInfoList.get(i)));
            data.setcId(scheduleInfoList.get(i).getCid());
            // Same id rule as for labels: doType 1 forces id 0. The cid is included so that the
            // reply can be matched back to local rows.
            data.setId(scheduleInfoList.get(i).getDoType() == 1 ? 0 : scheduleInfoList.get(i).getSid());//本地新增的必须为0
            data.setIsFinished(scheduleInfoList.get(i).getDonestate());
            todos.add(data);
        }
        scheduleActionParm.setTodos(todos);

        MediaType JSON = MediaType.parse("text/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(scheduleActionParm));
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).pushTodos(requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    if (StringUtil.isEmpty(body)) {
                        postFailure(handler, syncCallback);
                        return;
                    }

                    ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                    if (scheduleServerResult != null && scheduleServerResult.getResult() == 1) {
                        // Unlike pushLabels, returned entries are matched by cid: each local row
                        // gets the server id as sid and doType 0, and finishTodoPush runs
                        // afterwards.
                        List<ServerScheduleData> serverScheduleDatas = JsonParser.fromJsonType(scheduleServerResult.getData(), new TypeToken<List<ServerScheduleData>>() {
                        }.getType());

                        for (ServerScheduleData serverScheduleData : serverScheduleDatas) {
                            TodoDao.getInstance(context).updateTodoSid(serverScheduleData.getcId(), serverScheduleData.getId());
                            TodoDao.getInstance(context).updateTodoDoType(serverScheduleData.getcId(), 0);
                        }
                        TodoDao.getInstance(context).finishTodoPush(account);
                        String msg = "成功推送待办条数：" + scheduleActionParm.getTodos().size();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncCallback.onSuccess();
                            }
                        });
                    } else if (scheduleServerResult == null) {
                        // A null parse or a result 0 posts onFailure; a result value other than 0
                        // or 1 posts neither callback.
                        postFailure(handler, syncCallback);
                    } else if (scheduleServerResult.getResult() == 0) {
                        postFailure(handler, syncCallback);
                        String msg = "推送待办失败：" + scheduleServerResult.getErrorMsg();
                    }
                } else {
                    // Unlike pushLabels, a non-2xx status here is reported as a failure.
                    postFailure(handler, syncCallback);
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                postFailure(handler, syncCallback);
                String msg = "推送待办连接失败: " + t.getMessage();
            }
        });


    }


    /**
     * Posts onFailure through the main-looper handler, so failures reach the callback on the same
     * thread as the posted successes.
     */
    private static void postFailure(Handler handler, final SyncCallback syncCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncCallback.onFailure();
            }
        });
    }

    /**
     * 拉取服务端数据到本地 {@link ScheduleInfo}
     */
    public static void pullSyncData(final Context context, final String account, final SyncCallback syncCallback) {
        // The key contains the account, so each account keeps its own pull cursor; the default "0"
        // makes the first pull ask for changes since modifyTime 0.
        final String SP_KEY = account + "-SchedulePullFlag";
        final String lastModifyTime = PreferenceUtil.getString(context, SP_KEY, "0");
        final Handler handler = new Handler(context.getMainLooper());
        // The cursor and account are concatenated into a full request URL that is passed to
        // pullData.
        String url = "https://todo.service.example/interface/synchrodata/pulldata?modifyTime=" + lastModifyTime + "&account=" + account;
        ApiClient.getRetrofit("https://todo.service.example/").create(TodoApiService.class).pullData(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    if (StringUtil.isEmpty(body)) {
                        postFailure(handler, syncCallback);
                        String msg = "服务器返回为空https://todo.service.example/interface/synchrodata/pulldata?modifyTime=0&account=" + account;
                        return;
                    }


                    ScheduleServerResult scheduleServerResult = JsonParser.fromJson(body, ScheduleServerResult.class);
                    if (scheduleServerResult != null && scheduleServerResult.getResult() == 1) {
                        //保存上次更新时间


                        String dataJson = scheduleServerResult.getData();
                        String todosJson = "";
                        String labelsJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject(dataJson);
                            if (jsonObject.has("todos"))
                                todosJson = jsonObject.getString("todos");
                            if (jsonObject.has("labels"))
                                labelsJson = jsonObject.getString("labels");

                            long pullTime = 0L;
                            if (jsonObject.has("pullTime"))
                                pullTime = jsonObject.getLong("pullTime");
                            // The cursor is saved as soon as data is parsed, before any item below
                            // is applied. For example, pullTime 12345 stores "12345" and the next
                            // call sends modifyTime=12345; a missing pullTime stores "0", so the
                            // next pull starts from zero again. If data is not a JSON object, the
                            // exception is swallowed, no cursor is saved and both list strings
                            // stay empty.
                            PreferenceUtil.putString(context, SP_KEY, pullTime + "");
                        } catch (Exception e) {

                        }

                        List<ServerScheduleData> todos = JsonParser.fromJsonType(todosJson, new TypeToken<List<ServerScheduleData>>() {
                        }.getType());
                        for (ServerScheduleData serverScheduleData : todos) {
                            // Entries without content are skipped, since content carries the whole
                            // record.
                            if (StringUtil.isEmpty(serverScheduleData.getContent())) continue;

                            ScheduleInfo scheduleInfo = JsonParser.fromJson(serverScheduleData.getContent(), ScheduleInfo.class);
                            // The entry's id overrides whatever sid the serialized content held,
                            // so the local row is keyed by the server's current id.
                            scheduleInfo.setSid(serverScheduleData.getId());
                            String jsonResult = scheduleInfo.getTitle() + " sid " + serverScheduleData.getId() + "操作类型  " + serverScheduleData.getDoType() + "  是否删除 " + serverScheduleData.getIsDeleted();

                            // Both lookups use the server id, not the cid.
                            boolean isExist = TodoDao.getInstance(context).existsTodo(serverScheduleData.getId());
                            ScheduleInfo localScheduleData = TodoDao.getInstance(context).getTodoBySid(serverScheduleData.getId());

                            if (!isExist && serverScheduleData.getIsDeleted() == 0 ) {//本来没有添加为新待办,并且同步状态是未删除
                                //直接插入数据到调用 ScheduleStore 修改恢复本地状态字段 doType = 0
                                ScheduleInfo insertedInfo =  ScheduleStore.getInstance(context).insertTodo(context,scheduleInfo);//添加本地数据,修改后的状态
                                TodoDao.getInstance(context).updateTodoDoType(insertedInfo.getCid(),0);
                                String msg = "插入服务端的待办新数据:" + scheduleInfo.getTitle() + ";" + serverScheduleData.getId();
                            } else if (isExist && serverScheduleData.getIsDeleted() == 1) {//删除本次数据
                                ScheduleStore.getInstance(context).deleteTodo(context,localScheduleData);
                                String msg = "服务端的待办数据删除了:" + scheduleInfo.getSid();
                            } else if (isExist && serverScheduleData.getIsDeleted() == 0 && localScheduleData.getDoType() == 0) {//修改的是本地的一旦修改就同步
                                //doType类型为2 拉取的数据都是修改了的
                                if (serverScheduleData.getDoType() == 2){
                                    // scheduleInfo was built from server content, whose cid need
                                    // not match this device's; copying the local cid makes
                                    // updateTodo target the existing row.
                                    scheduleInfo.setCid(localScheduleData.getCid());
                                    ScheduleStore.getInstance(context).updateTodo(scheduleInfo);
                                    String msg = "服务端的待办数据修改了:" + scheduleInfo.getTitle() + "位置信息： " + scheduleInfo.getOrderposition();
                                }
                            }

                        }


                        List<ServerLabelData> labels = JsonParser.fromJsonType(labelsJson, new TypeToken<List<ServerLabelData>>() {
                        }.getType());

                        for (ServerLabelData labelData : labels) {
                            if (StringUtil.isEmpty(labelData.getContent())) continue;
                            ScheduleLabelInfo scheduleLabelInfo = JsonParser.fromJson(labelData.getContent(), ScheduleLabelInfo.class);
                            scheduleLabelInfo.setSid(labelData.getId());
                            // Labels are matched by account and label name, not by sid.
                            boolean isExist = TodoDao.getInstance(context).existsLabel(account, labelData.getLabelName());
                            ScheduleLabelInfo localScheduleLabelInfo = TodoDao.getInstance(context).getLabel(labelData.getLabelName(), account);

                            if (!isExist && labelData.getIsDeleted() == 0) {//本来没有添加为新标签,并且同步状态是未删除
                                int cid = TodoDao.getInstance(context).insertLabel(scheduleLabelInfo);
                                TodoDao.getInstance(context).updateLabelDoType(cid,0);
                                String msg = "插入服务端的标签新数据:" + labelData.getLabelName();
                            } else if (isExist && labelData.getIsDeleted() == 1 && localScheduleLabelInfo.getDoType() != 1) {
                                //删除本次数据
                                TodoDao.getInstance(context).removeLabel(localScheduleLabelInfo, account);
                                String msg = "服务端的标签数据删除了:" + labelData.getLabelName();
                            } else if (isExist && labelData.getIsDeleted() == 0) {//修改的是本地的一旦修改就同步
                                TodoDao.getInstance(context).updateLabelSidByName(labelData.getLabelName(), account, labelData.getId());
                                TodoDao.getInstance(context).updateTodoLabelIds(labelData.getLabelName(), labelData.getId(), account);
                                String msg = "服务端的标签数据替换本地存在的数据:" + labelData.getLabelName();
                            }
                        }
                        // onSuccess is posted only after both lists have been applied; every DAO
                        // write above runs in the response callback before this post.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncCallback.onSuccess();
                                String msg = "拉取待办的数量:" + todos.size();
                                msg = "拉取标签的数量:" + labels.size();
                            }
                        });

                    } else if (scheduleServerResult == null) {
                        postFailure(handler, syncCallback);
                    } else if (scheduleServerResult.getResult() == 0) {
                        // A result 0 posts onFailure inline, just as postFailure does; a result
                        // other than 0 or 1 posts neither callback, as in the push methods.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncCallback.onFailure();
                            }
                        });
                        String msg = scheduleServerResult.getErrorMsg();
                    }

                } else {
                    // A non-2xx status is reported as a failure and leaves the stored cursor
                    // unchanged.
                    postFailure(handler, syncCallback);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a connection failure the cursor is unchanged, so the next pull asks again
                // from the same modifyTime.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncCallback.onFailure();
                        String msg = "请求失败： https://todo.service.example/interface/synchrodata/pulldata?modifyTime=0&account=" + account;
                    }
                });
            }
        });

    }
}
