/*
 * Gates work on the storage write permission. A subclass calls checkStoragePermission with a
 * delegate, which runs at once when the permission is already held or on API levels below 23;
 * otherwise the system prompt is shown. The answer arrives in onRequestPermissionsResult. A grant
 * re-runs the check, which then calls the delegate. A denial shows either a retry-or-quit dialog
 * or, when the system will no longer prompt, a dialog that opens app settings. Returning from
 * settings re-runs the check. The delegate is kept in a field, so each of these later entries
 * still reaches it.
 */
package com.pelberel.appsio

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

open class BaseActitivy : AppCompatActivity() {
    /**
     * Request codes that tell the permission result apart from the return from settings; the two
     * must differ.
     */
    private val storagePermissionRequestCode = 101
    private val settingsRequestCode = 102
    /**
     * Replaced on every checkStoragePermission call, so only the most recent caller's delegate is
     * notified.
     */
    private var permissionDelegate: CheckPermissionDelegat? = null

    interface CheckPermissionDelegat {
        fun onPermissionGranted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the user did in settings, the check runs again: if granted, the delegate runs;
        // if still denied, the prompt is requested again.
        if (requestCode == settingsRequestCode) {
            checkStoragePermission(permissionDelegate)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == storagePermissionRequestCode) {
            val permissionPair = HashMap<String, Int?>()
            // Initial
            permissionPair[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED

            // Fill with results
            if (grantResults.isNotEmpty()) {
                // An empty grantResults, which Android delivers when the request is interrupted,
                // skips this block, so neither the delegate nor a dialog runs.
                for (i in permissions.indices) permissionPair[permissions[i]] =
                    grantResults[i]

                // Check for WRITE_EXTERNAL_STORAGE
                val storagePermission = permissionPair[Manifest.permission.WRITE_EXTERNAL_STORAGE]
                // A grant goes back through checkStoragePermission instead of calling the delegate
                // directly, so the state is read again before notifying.
                if (storagePermission != null && storagePermission == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission(permissionDelegate)
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        // A rationale is offered only when the user denied without choosing never
                        // ask again. The dialog cannot be dismissed: Yes asks again, and Cancel
                        // ends the process.
                        val builder =
                            AlertDialog.Builder(this@BaseActitivy)
                        builder.setMessage("Storage permission is required for show and download status Please allow storage permission")
                            .setCancelable(false)
                            .setPositiveButton(
                                "Yes",
                                DialogInterface.OnClickListener { dialog, which -> checkStoragePermission(permissionDelegate) })
                            .setNegativeButton(
                                "Cancel",
                                DialogInterface.OnClickListener { dialog, which ->
                                    Process.killProcess(
                                        Process.myPid()
                                    )
                                })
                        val alert = builder.create()
                        alert.show()
                    } else {
                        //You tick "never ask again"...navigate user to app settings
                        val builder = AlertDialog.Builder(this@BaseActitivy)
                        // No rationale after a denial means the system will not prompt again, so
                        // only the settings screen can grant the permission.
                        builder.setMessage("Storage permission is mandatory, Please goto setting and enable storage permission")
                            .setCancelable(false)
                            .setPositiveButton(
                                "Yes",
                                DialogInterface.OnClickListener { dialog, which ->
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.data = Uri.fromParts("package", packageName, null)
                                    // Started for a result with settingsRequestCode, so
                                    // onActivityResult re-checks when the user comes back.
                                    startActivityForResult(intent, settingsRequestCode)
                                })
                        val alert = builder.create()
                        alert.show()
                    }
                }
            }
        }
    }

    fun checkStoragePermission(permissionDelegate: CheckPermissionDelegat?) {
        // Saved before checking, so the asynchronous result and settings paths call the same
        // delegate.
        this.permissionDelegate = permissionDelegate
        // Below API 23, permissions are granted at install time, so the delegate is called
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            val storagePermission =
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            val listPermissionsNeeded: MutableList<String?> =
                ArrayList<String?>()

            // Add storage permission if not granted
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (listPermissionsNeeded.isNotEmpty()) {
                // Request permission
                ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toTypedArray(),
                    storagePermissionRequestCode
                )
            } else {
                // Already granted, so the delegate runs synchronously inside this call.
                if (this.permissionDelegate != null) this.permissionDelegate!!.onPermissionGranted()
            }
        } else {
            if (this.permissionDelegate != null) this.permissionDelegate!!.onPermissionGranted()
        }
    }
}
