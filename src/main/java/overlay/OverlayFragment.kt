package overlay

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

/**
 * The maintenance screen BaseActivity lays over everything while the backend answers 503: the
 * maintenance image on the background colour, both from the wording.
 */
class OverlayFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val image = ImageView(context).apply { id = R.id.maintenance_image }
        val view = FrameLayout(context).apply {
            id = R.id.maintenance
            isClickable = true
            addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        val wording = WordingManager.getInstance()
        Glide.with(this).load(Uri.parse(wording.lookup(getString(R.string.maintenance_background_image)))).into(image)
        // An unparsable or missing colour wording falls back to black.
        try {
            view.setBackgroundColor(Color.parseColor(wording.lookup(getString(R.string.maintenance_background_color)).uppercase()))
        } catch (e: Exception) {
            view.setBackgroundColor(Color.BLACK)
        }
        return view
    }
}
