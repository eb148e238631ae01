package ru.galrivo;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages and the result fragment shown by MainActivity.
 */
public class BaseFragment extends Fragment {
}
