/*
 * Builds task and issue models for an account from FMRecords rows joined to FMForms and
 * FMProjects. getAllBy and getAllIssues run the same query with a caller-supplied SQL filter and
 * map each row through createTask or createIssue. Both mappers parse the row's form_values JSON
 * with jsonParser and pass the map to formValueResolver to get priority, date and type.
 * getLinkedIssue reaches candidate issues through FMFormLinks and checks each row with
 * formValuesContains, which hands a JsonPath expression to jsonValidator. The database, parser and
 * validator are constructor parameters with defaults, so they can be swapped.
 */
package com.belvofen.fulcrum.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.Option
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.model.utilities.FormValuesResolver
import com.belvofen.fulcrum.util.DateUtils
import com.belvofen.fulcrum.util.JSONUtils

/**
 * The default jsonValidator reads the expression with ALWAYS_RETURN_LIST, so every result comes
 * back as a list, and it returns true when that list has at least one element.
 */
class TasksInDatabase(
        private val database: SQLiteDatabase = Fulcrum.getDatabase(),
        private val jsonParser: (String) -> Map<String, Any> = { json ->
            JSONUtils.objectFromJSON(json)
        },
        private val jsonValidator: (String, String) -> Boolean = { json, expression ->
            val configuration = Configuration.defaultConfiguration().addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL, Option.ALWAYS_RETURN_LIST)
            val parsedJsonData = JsonPath.using(configuration).parse(json).read<List<String>>(expression)
            !parsedJsonData.isEmpty()
        },
        private val formValueResolver: FormValuesResolver): TasksRepository {


    /**
     * Returns all the tasks of [account] matching the SQL [filter]
     */
    override fun getAllBy(account: Account, filter: String): List<Task> {
        val listOfTasks: MutableList<Task> = mutableListOf()

        // The filter is pasted into the SQL text between two AND clauses, so it must be a complete
        // condition and may refer to the aliases r, f and p. Only the account row id is bound as
        // an argument. The LEFT JOIN keeps records that have no project, and for those
        // project_name is null.
        val tasksCursor = database.rawQuery(
                """SELECT r.*, 
                |p.name AS project_name
                |FROM FMRecords AS r 
                |JOIN FMForms AS f ON 
                | f._id = 
                | r.form_id 
                | LEFT JOIN FMProjects AS p ON
                | p._id = 
                | r.project_id 
                | WHERE f.account_id = ? AND 
                | $filter AND 
                | f.deleted_at IS NULL""".trimMargin(),

                arrayOf(account.rowID.toString()))

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop runs
        // zero times and an empty list is returned.
        tasksCursor.moveToFirst()

        while (!tasksCursor.isAfterLast) {

            val task = createTask(tasksCursor)
            listOfTasks.add(task)
            tasksCursor.moveToNext()
        }

        tasksCursor.close()
        return listOfTasks
    }

    /**
     * Returns all the Issues for this [account]
     */
    override fun getAllIssues(account: Account, filter: String): List<Issue> {
        val listOfIssues: MutableList<Issue> = mutableListOf()

        // This is the same query as in getAllBy; only the per-row mapping to Issue differs.
        val issuesCursor = database.rawQuery(
                """SELECT r.*, 
                |p.name AS project_name
                |FROM FMRecords AS r 
                |JOIN FMForms AS f ON 
                | f._id = 
                | r.form_id 
                | LEFT JOIN FMProjects AS p ON
                | p._id = 
                | r.project_id 
                | WHERE f.account_id = ? AND 
                | $filter AND 
                | f.deleted_at IS NULL""".trimMargin(),
                arrayOf(account.rowID.toString()))

        issuesCursor.moveToFirst()

        while (!issuesCursor.isAfterLast) {

            val issue = createIssue(issuesCursor)
            listOfIssues.add(issue)
            issuesCursor.moveToNext()
        }

        issuesCursor.close()
        return listOfIssues

    }

    // Reads the row at the cursor's current position and does not move the cursor. A null
    // project_name, status or remote_id becomes an empty string, while assigned_to and record_key
    // stay nullable.
    private fun createTask(tasksCursor: Cursor): Task {
        val formValuesJSON = tasksCursor.getString(tasksCursor.getColumnIndex("form_values"))
        val formValuesJSONMap = jsonParser.invoke(formValuesJSON)
        val formId = tasksCursor.getLong(tasksCursor.getColumnIndex("form_id"))
        val issueTitle = tasksCursor.getString(tasksCursor.getColumnIndex("title"))
        val projectName: String? = tasksCursor.getString(tasksCursor.getColumnIndex("project_name"))
        val projectId = tasksCursor.getInt(tasksCursor.getColumnIndex("project_id"))
        val assignedTo: String? = tasksCursor.getString(tasksCursor.getColumnIndex("assigned_to"))
        val recordStatus: String? = tasksCursor.getString(tasksCursor.getColumnIndex("status"))
        val rowID = tasksCursor.getLong(tasksCursor.getColumnIndex("_id"))
        // Priority, date and type are resolved by element name against this record's form, using
        // the map parsed once from form_values.
        val priority: String = formValueResolver.resolve(TaskElements.TaskPriority.elementName, formId, formValuesJSONMap)
        val date: String = formValueResolver.resolve(TaskElements.TaskDate.elementName, formId, formValuesJSONMap)
        val remoteId: String = tasksCursor.getString(tasksCursor.getColumnIndex("remote_id")) ?: ""
        val taskType: String = formValueResolver.resolve(TaskElements.TaskType.elementName, formId, formValuesJSONMap)
        val id: String? = tasksCursor.getString(tasksCursor.getColumnIndex("record_key"))
        return Task(
                title = issueTitle,
                projectName = projectName ?: "",
                projectId = projectId,
                assignedTo = assignedTo,
                recordStatus = recordStatus ?: "",
                formId = formId,
                rowID = rowID,
                dueDate = date,
                priority = priority,
                remoteID = remoteId,
                type = taskType,
                id = id,
        )
    }

    // createdBy is filled from created_by_remote_id. created_at is read twice:
    // once formatted for display and once as the raw timestamp.
    private fun createIssue(issuesCursor: Cursor): Issue {
        // As in createTask, the form values JSON is parsed once and the same map is used for both
        // resolver calls.
        val formValuesJSON = issuesCursor.getString(issuesCursor.getColumnIndex("form_values"))
        val formValuesJSONMap = jsonParser.invoke(formValuesJSON)

        val formId = issuesCursor.getLong(issuesCursor.getColumnIndex("form_id"))

        return Issue(
                title = issuesCursor.getString(issuesCursor.getColumnIndex("title")),
                rowID = issuesCursor.getLong(issuesCursor.getColumnIndex("_id")),
                projectName = issuesCursor.getString(issuesCursor.getColumnIndex("project_name")) ?: "",
                projectId = issuesCursor.getInt(issuesCursor.getColumnIndex("project_id")),
                createdBy = issuesCursor.getString(issuesCursor.getColumnIndex("created_by_remote_id")),
                recordStatus = issuesCursor.getString(issuesCursor.getColumnIndex("status")) ?: "",
                formId = formId,
                priority = formValueResolver.resolve(IssueElements.IssuePriority.elementName, formId, formValuesJSONMap),
                createdDate = DateUtils.getCreatedIssueDateString(issuesCursor.getLong(issuesCursor.getColumnIndex("created_at"))),
                remoteID = issuesCursor.getString(issuesCursor.getColumnIndex("remote_id")) ?: "",
                type = formValueResolver.resolve(IssueElements.IssueType.elementName, formId, formValuesJSONMap),
                id = issuesCursor.getString(issuesCursor.getColumnIndex("record_key")),
                createDateLong = issuesCursor.getLong(issuesCursor.getColumnIndex("created_at")),
        )
    }

    /**
     * Returns the first issue whose linked-record field refers to the task [taskRemoteID], or null.
     */
    override fun getLinkedIssue(taskRemoteID: String, account: Account): Issue? {

        // Starts from records r1 and follows FMFormLinks from r1's form to a target form f2,
        // keeping rows where a record of f2 has remote_id equal to taskRemoteID. Arguments bind in
        // placeholder order: the task id for the project join, the account id, then the task id
        // again in WHERE. link_key carries the link's key column for formValuesContains.
        database.rawQuery(
                """SELECT r1.*,
               |p.name AS project_name, 
               |flk.'key' AS link_key
               |FROM FMRecords AS r1
               |JOIN FMForms AS f1 ON
               |f1._id = r1.form_id
               |JOIN FMFormLinks AS flk
               |ON flk.from_form_id = f1.remote_id
               |JOIN FMForms AS f2
               |ON flk.to_form_id = f2.remote_id
               |JOIN FMRecords AS r2
               |ON r2.form_id = f2._id
               | LEFT JOIN FMProjects AS p ON
                | p._id = 
                | r1.project_id
               |AND r2.remote_id = ?
               |WHERE f1.account_id = ? AND r2.remote_id = ?
           """.trimMargin(),
                arrayOf(taskRemoteID, account.rowID.toString(), taskRemoteID))
                .use { cursor ->

                    cursor.moveToFirst()
                    // A join match only shows that the forms are linked. A row is returned only
                    // when it is a basic_issue record whose own form values name the task, which is
                    // checked one row at a time.
                    while (!cursor.isAfterLast) {

                        // A form that cannot be found gives a null systemType, which fails the
                        // comparison. The JSON check runs only for rows whose form is a
                        // basic_issue.
                        if (Form.getForm(cursor.getLong(cursor.getColumnIndex("form_id")))?.systemType == "basic_issue"
                                && formValuesContains(cursor, taskRemoteID)) {
                            // createIssue reads the current row, so the first matching row in
                            // query order wins, and use closes the cursor when returning.
                            return createIssue(cursor)
                        }

                        cursor.moveToNext()
                    }
                    return null
                }
    }

    private fun formValuesContains(cursor: Cursor, taskRemoteID: String): Boolean {

        // link_key names the field in form_values that lists linked records. When it is null, an
        // empty string is put into the path.
        val linkKey = cursor.getString(cursor.getColumnIndex("link_key")) ?: ""
        val formValuesJSON = cursor.getString(cursor.getColumnIndex("form_values"))

        // For example, linkKey "k1" and taskRemoteID "T-9" give $.[?(@.k1)].k1[?(@.record_id ==
        // 'T-9')].record_id, which selects the record_id of entries under k1 whose record_id is
        // T-9.
        val expression = "\$.[?(@.$linkKey)].$linkKey" +
                "[?(@.record_id == \'$taskRemoteID\')].record_id"

        // The result is true only when the validator, default or injected, finds at least one such
        // record_id.
        return jsonValidator.invoke(formValuesJSON, expression)
    }
}

/**
 * These top-level constants repeat the column aliases and the table name that the queries above
 * write out literally.
 */
const val FORM_LINK_KEY = "link_key"
const val FORM_LINK_TABLE = "FMFormLinks"
const val TASK_PROJECT_NAME = "project_name"
