/*
 * Keeps the local unit, department and person tables in step with the server. Every public sync
 * method wraps its work in an AsyncTask, submits it to one static executor shared by all
 * instances, and reports start and finish through an optional TaskCallback. syncAll rebuilds
 * custom departments and units, then pulls each unit's departments and people. syncDept refreshes
 * one department, and refreshAll reloads only custom departments and units. After a successful
 * person pull, the department MD5 and contactVersion preferences are written; later runs send that
 * MD5 unless forced, and syncIfNeeded starts a full sync while the version is below 3.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.util.EntityParser;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.contacts.bean.CataPersons;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.dao.MultipleUnitsDao;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ExceptionMessageUtils;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;

public class ContactsSyncer {

	/**
	 * Preference key for the mcode returned by the last successful person pull. It is sent back as
	 * the deptMD5 argument of the next request; a forced call sends an empty string instead.
	 */
	public static final String DEPT_MD5_KEY = "sp_key_dept_md5";

	/**
	 * Static, so tasks from every ContactsSyncer instance queue on the same executor.
	 */
	private static Executor executor = ExecutorFactory.newExecutor(1, 1, 3);

	private Context context;
	private DepartmentDao departmentDao;
	private ContactPersonInfoDao personDao;
	private MultipleUnitsDao multipleUnitsDao;

	/**
	 * Keeps the context for building URLs, reading preferences and loading strings, and takes the
	 * DAO instances obtained for that context.
	 */
	public ContactsSyncer(Context context) {
		this.context = context;
		departmentDao = DepartmentDao.getInstance(context);
		personDao = ContactPersonInfoDao.getInstance(context);
		multipleUnitsDao = MultipleUnitsDao.getInstance(context);
	}

	/**
	 * Runs a non-forced full sync when any of these holds: the unit table is null or empty, the
	 * stored contactVersion is below 3 (0 if never set), or countPersons(true) is zero. Otherwise
	 * nothing happens and no callback fires.
	 */
	public void syncIfNeeded() {
		AsyncTask asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				List<MultipleUnitsInfo> _multipleUnitsDaos = multipleUnitsDao.findAll();
				int version = PreferenceUtils.getInt(context, "contactVersion", 0);
				int countContacts = personDao.countPersons(true);
				if (_multipleUnitsDaos == null
						|| _multipleUnitsDaos.isEmpty()
						|| version < 3
						|| countContacts == 0) {
					// Called from inside the background task, so it queues a second task on the
					// same executor rather than running inline.
					syncAll(null);
				}
				return null;
			}
		};

		asyncTask.executeOnExecutor(executor, new Void[0]);
	}

	public void syncAll(TaskCallback callback) {
		syncAll(false, callback);
	}

	/**
	 * With force true, the stored MD5 is ignored and every unit's person request sends an empty
	 * value. The callback receives the last unit's response or error TMsg. It receives null when
	 * the units request fails or returns no units.
	 */
	public void syncAll(final boolean force, final TaskCallback callback) {
		AsyncTask asyncTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// 请求并维护自定义部门
				String url = ApiUrls.getCustomDeptsUrl(context);
				RemoteListFetcher<ContactsDepartmentInfo> fetcher = new RemoteListFetcher<>(context);
				TMsgList<ContactsDepartmentInfo> tMsgList = fetcher.fetchList(url, ContactsDepartmentInfo.class);
				// Local data is cleared only when the custom-department response succeeds. Units,
				// all departments and the persons that deleteCata124Persons removes are deleted
				// before the custom departments are inserted, so a failed request leaves the old
				// tables as they were.
				if (tMsgList.getResult() == 1) {
					multipleUnitsDao.deleteAll();
					departmentDao.deleteAll();
					personDao.deleteCata124Persons();
					List<ContactsDepartmentInfo> members = tMsgList.getMsg();
					List<ContactsDepartmentInfo> roots = new ArrayList<>();
					if (members != null) {
						roots.addAll(members);
					}
					departmentDao.insertAll(roots);
				}

				// 请求并维护多单位
				TMsgList<MultipleUnitsInfo> unitsList = new RemoteListFetcher<MultipleUnitsInfo>(context)
						.fetchList(ApiUrls.getUserUnitListUrl(), MultipleUnitsInfo.class);
				// Declared outside the loop so the last unit's response is returned; cleared when a
				// unit's own request throws.
				TMsg tMsg = null;
				// If this request fails after the clear above, this run loads no unit departments
				// or persons.
				if (unitsList.getResult() == 1) {
					List<MultipleUnitsInfo> members = unitsList.getMsg();
					List<MultipleUnitsInfo> roots = new ArrayList<>();
					if (members != null) {
						roots.addAll(members);
					}
					if (roots.size() > 0){
						// Units are stored first; then each unit's departments and people are
						// fetched one unit at a time, in list order.
						multipleUnitsDao.insertAll(roots);
						for (int i = 0; i < roots.size(); i++) {

							url = ApiUrls.getDeptsUrl(context, roots.get(i).getFid());
							// If one unit's department request fails, its departments are skipped
							// but its person request below still runs.
							tMsgList = fetcher.fetchList(url, ContactsDepartmentInfo.class);
							if (tMsgList.getResult() == 1) {
								List<ContactsDepartmentInfo> members1 = tMsgList.getMsg();
								List<ContactsDepartmentInfo> roots1 = new ArrayList<>();
								if (members1 != null) {
									roots1.addAll(members1);
								}
								departmentDao.insertAll(roots1);
							}

							// Read again on every iteration, so the next unit sends the mcode
							// saved by the previous unit's success, unless force is set.
							String deptMD5 = force ? "" : PreferenceUtils.getString(context, DEPT_MD5_KEY, "");

							url = ApiUrls.getUsersByCataUrl(context, null, null, deptMD5, roots.get(i).getFid());
							try {
								// Blocking request with a timeout argument of 60 000. The handler
								// parses the body into TMsg<CataPersons> only when the code is 1
								// and returns null otherwise.
								tMsg = NetworkUtils.request(url, false, 60 * 1000, new NetworkUtils.ResponseCallback() {
									@Override
									public Object handle(int code, HttpEntity entity) {
										return parseEntity(code, entity);
									}

									public TMsg<CataPersons> parseEntity(int code, HttpEntity entity) {
										return code == 1 ? (TMsg<CataPersons>) EntityParser
												.parse(entity, TMsg.class, CataPersons.class) : null;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								tMsg = null;
							}

							// A null response, or one whose request threw, becomes a failed TMsg
							// carrying the JSON-syntax message. The loop still moves on to the
							// next unit; if this was the last unit, this failure is what gets
							// returned.
							if (tMsg == null) {
								tMsg = errorResult(context, null,
										context.getString(R.string.exception_json_syntax));
							} else if (tMsg.getResult() == 1) {
								// The new mcode is saved before the payload is checked, so even an
								// empty payload advances the MD5.
								PreferenceUtils.setString(context, DEPT_MD5_KEY, tMsg.getMcode());
								Object object = tMsg.getMsg();
								CataPersons cataPersons = (CataPersons) object;
								if (cataPersons == null) {
									// A success with no payload skips only this unit's person
									// insert and version write; the loop goes on to the next unit.
									continue;
								}
								cataPersons.updateCata();
								List<ContactPersonInfo> members2 = cataPersons.getAllUserList();
								personDao.insertAllContacts(members2);
								// 3 is the lowest version that syncIfNeeded accepts without
								// starting a full sync.
								PreferenceUtils.setInt(context, "contactVersion", 3);
							}
						}
					}
				}
				return tMsg;
			}

			// AsyncTask calls this on the main thread before doInBackground, and calls
			// onPostExecute on the main thread with its return value.
			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		};
		asyncTask.executeOnExecutor(executor, new Void[0]);
	}

	public void syncDept(TaskCallback callback, String fid) {
		syncDept(false, callback, fid);
	}

	/**
	 * Refreshes the single department identified by fid. Its departments are reloaded, then its
	 * persons are pulled. The returned value always comes from the person request, so a failure of
	 * the department list alone is never reported to the callback.
	 */
	public void syncDept(final boolean force, final TaskCallback callback, final String fid) {
		AsyncTask asyncTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// The deletion happens before the request, so a failed department fetch leaves
				// this fid with no local departments.
				departmentDao.deleteByFid(fid);
				String url = ApiUrls.getDeptsUrl(context, fid);
				RemoteListFetcher<ContactsDepartmentInfo> fetcher = new RemoteListFetcher<>(context);
				TMsgList<ContactsDepartmentInfo> tMsgList = fetcher.fetchList(url, ContactsDepartmentInfo.class);
				TMsg tMsg = null;
				if (tMsgList.getResult() == 1) {
					List<ContactsDepartmentInfo> members = tMsgList.getMsg();
					List<ContactsDepartmentInfo> roots = new ArrayList<>();
					if (members != null) {
						roots.addAll(members);
					}
					tMsg = new TMsg<>();
					tMsg.setResult(1);
					if (roots.size() > 0){
						departmentDao.insertAll(roots);
					}
				}
				String deptMD5 = force ? "" : PreferenceUtils.getString(context, DEPT_MD5_KEY, "");
				url = ApiUrls.getUsersByCataUrl(context, null, null, deptMD5, fid);
				try {
					tMsg = NetworkUtils.request(url, false, 60 * 1000, new NetworkUtils.ResponseCallback() {
						@Override
						public Object handle(int code, HttpEntity entity) {
							return parseEntity(code, entity);
						}

						public TMsg<CataPersons> parseEntity(int code, HttpEntity entity) {
							return code == 1 ? (TMsg<CataPersons>) EntityParser
									.parse(entity, TMsg.class, CataPersons.class) : null;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					tMsg = null;
				}

				if (tMsg == null) {
					tMsg = errorResult(context, null,
							context.getString(R.string.exception_json_syntax));
				} else if (tMsg.getResult() == 1) {
					// Old persons of this fid are removed only after a successful person response,
					// so a failed pull keeps them.
					personDao.deleteByFid(fid);
					PreferenceUtils.setString(context, DEPT_MD5_KEY, tMsg.getMcode());
					Object object = tMsg.getMsg();
					CataPersons cataPersons = (CataPersons) object;
					if (cataPersons == null) {
						// An empty payload still returns the success response, after the old
						// persons were deleted and the mcode saved.
						return tMsg;
					}
					cataPersons.updateCata();
					List<ContactPersonInfo> members2 = cataPersons.getAllUserList();
					personDao.insertAllContacts(members2);
					PreferenceUtils.setInt(context, "contactVersion", 3);
				}
				return tMsg;
			}

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		};
		asyncTask.executeOnExecutor(executor, new Void[0]);
	}
	/**
	 * Rebuilds the whole department table from the unit list plus the custom departments, then
	 * pulls all persons through the paged URL. The tMsg parameter serves only as a local slot; the
	 * caller's reference is not changed.
	 */
	private void syncDepartmentTree(boolean force, TMsg<CataPersons> tMsg) {
		String url = ApiUrls.getUnitUrl(context);
		RemoteListFetcher<ContactsDepartmentInfo> remoteListFetcher = new RemoteListFetcher<>(context);
		TMsgList<ContactsDepartmentInfo> tMsgList = remoteListFetcher.fetchList(url, ContactsDepartmentInfo.class);
		List<ContactsDepartmentInfo> roots = null;
		if (tMsgList.getResult() == 1) {
			List<ContactsDepartmentInfo> members = tMsgList.getMsg();
			roots = new ArrayList<>();
			if (members != null) {
				roots.addAll(members);
			}
		}
		// If the unit request failed, roots stays null and the department table is left untouched.
		// If only the custom request fails, the units alone replace the table.
		if (roots != null) {
			url = ApiUrls.getCustomDeptsUrl(context);
			tMsgList = remoteListFetcher.fetchList(url, ContactsDepartmentInfo.class);
			if (tMsgList.getResult() == 1) {
				List<ContactsDepartmentInfo> members = tMsgList.getMsg();
				if (members != null) {
					roots.addAll(members);
				}
			}
			departmentDao.deleteAll();
			departmentDao.insertAll(roots);
		}

		String deptMD5 = force ? "" : PreferenceUtils.getString(context, DEPT_MD5_KEY, "");
		url = ApiUrls.getUsersPagedUrl(context, null, null, deptMD5);
		try {
			tMsg = NetworkUtils.request(url, false, 60 * 1000, new NetworkUtils.ResponseCallback() {
				@Override
				public Object handle(int code, HttpEntity entity) {
					return parseEntity(code, entity);
				}

				public TMsg<CataPersons> parseEntity(int code, HttpEntity entity) {
					return code == 1 ? (TMsg<CataPersons>) EntityParser
							.parse(entity, TMsg.class, CataPersons.class) : null;
				}
			});
		} catch (Exception e) {
			// tMsg is not reset here, so after an exception it still holds the value that was
			// passed in.
			e.printStackTrace();
		}

		if (tMsg == null) {
			errorResult(context, null,
					context.getString(R.string.exception_json_syntax));
		} else if (tMsg.getResult() == 1) {
			PreferenceUtils.setString(context, DEPT_MD5_KEY, tMsg.getMcode());
			Object object = tMsg.getMsg();
			CataPersons cataPersons = (CataPersons) object;
			// Persons are deleted after a successful response but before the null check, so an
			// empty payload leaves those persons removed.
			personDao.deleteCata124Persons();
			if (cataPersons == null) {
				return;
			}
			cataPersons.updateCata();
			List<ContactPersonInfo> members = cataPersons.getAllUserList();
			personDao.insertAllContacts(members);
			// Writes version 2, which is below the threshold of 3 in syncIfNeeded, so a later
			// syncIfNeeded still runs a full sync.
			PreferenceUtils.setInt(context, "contactVersion", 2);
		}
	}

	public void refreshAll(TaskCallback callback) {
		refreshAll(false, callback);
	}

	/**
	 * A light refresh that reloads custom departments and the unit list, with no per-unit
	 * department or person requests. The callback receives a TMsg with result 1 when the
	 * custom-department request succeeded, and null otherwise; the outcome of the units request
	 * does not change it.
	 */
	public void refreshAll(boolean force, final TaskCallback callback) {
		AsyncTask asyncTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// 请求并维护自定义部门
				String url = ApiUrls.getCustomDeptsUrl(context);
				RemoteListFetcher<ContactsDepartmentInfo> fetcher = new RemoteListFetcher<>(context);
				TMsgList<ContactsDepartmentInfo> tMsgList = fetcher.fetchList(url, ContactsDepartmentInfo.class);
				TMsg tMsg = null;
				if (tMsgList.getResult() == 1) {
					multipleUnitsDao.deleteAll();
					// Unlike syncAll, only custom roots are removed, so other departments and all
					// persons stay. Units are cleared here as well, before the units request
					// below.
					departmentDao.deleteCustomRoots();
					List<ContactsDepartmentInfo> members = tMsgList.getMsg();
					List<ContactsDepartmentInfo> roots = new ArrayList<>();
					if (members != null) {
						roots.addAll(members);
					}
					tMsg = new TMsg<>();
					tMsg.setResult(1);
					if (roots.size() > 0){
						departmentDao.insertAll(roots);
					}
				}

				// 请求并维护多单位
				TMsgList<MultipleUnitsInfo> unitsList = new RemoteListFetcher<MultipleUnitsInfo>(context)
						.fetchList(ApiUrls.getUserUnitListUrl(), MultipleUnitsInfo.class);
				// If this request fails after the clear above, the unit table stays empty until a
				// later sync fills it.
				if (unitsList.getResult() == 1) {
					List<MultipleUnitsInfo> members = unitsList.getMsg();
					List<MultipleUnitsInfo> roots = new ArrayList<>();
					if (members != null) {
						roots.addAll(members);
					}
					if (roots.size() > 0){
						multipleUnitsDao.insertAll(roots);
					}
				}

				return tMsg;
			}

			@Override
			protected void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		};
		asyncTask.executeOnExecutor(executor, new Void[0]);
	}


	/**
	 * A failed result: code 0 and the exception's message, or the given one when there is no
	 * exception.
	 */
	private static TMsg errorResult(Context context, Exception e, String errorMsg) {
		TMsg tMsg = new TMsg();
		tMsg.setResult(0);
		tMsg.setErrorMsg(e != null ? ExceptionMessageUtils.getMessage(context, e) : errorMsg);
		return tMsg;
	}
}
